/*
 * Shows the QR code bitmap from QrCodeViewModel, with a back button and a settings button. The
 * binding is kept while the view lives and dropped in onDestroyView.
 */
package com.dalronor.qrcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.Navigator
import com.dalronor.qrcode.databinding.FragmentQrcodeBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The QR code for authentication (shown when the configuration enables it), with the way to the
 * settings.
 */
class QrCodeFragment : Fragment() {

    private val viewModel: QrCodeViewModel by viewModel()
    private val navigator: Navigator by inject()
    private var binding: FragmentQrcodeBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inside also, binding still names the property, so the new binding is stored there.
        val binding = FragmentQrcodeBinding.inflate(inflater, container, false).also { binding = it }
        with(binding) {
            toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
            // Goes to settings through the injected Navigator, using this fragment's navigation
            // controller.
            settings.setOnClickListener { navigator.toSettingsFragment(findNavController()) }
            // Tied to viewLifecycleOwner, so the view model's flow is collected only while the
            // view observes it. Collection stops after the LiveData timeout once the view is gone.
            viewModel.qrCode.observe(viewLifecycleOwner) { qrcodeImageView.setImageBitmap(it) }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the destroyed views are not held.
        binding = null
    }
}

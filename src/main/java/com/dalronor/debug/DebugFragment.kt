/*
 * Shows a debug screen with the view model's device token in a text field and a toolbar that
 * navigates back up.
 */
package com.dalronor.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.debug.databinding.FragmentDebugBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class DebugFragment : Fragment() {

    private val viewModel: DebugViewModel by viewModel()
    private var binding: FragmentDebugBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDebugBinding.inflate(inflater).apply {
            // Tied to the view lifecycle, so updates stop once the view is destroyed.
            viewModel.firebaseDeviceToken.observe(viewLifecycleOwner, { firebaseDeviceToken.setText(it) })

            toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        }

        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references, since the fragment can outlive its view.
        binding = null
    }
}

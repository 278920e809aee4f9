/*
 * Shows one device's details. The navigation arguments supply the id, name and identifier that
 * build the view model, and the view then follows its LiveData. The title goes to the toolbar,
 * widget lists go to the adapter and error texts become long toasts. Every observer is bound to
 * the view's lifecycle.
 */
package com.dalronor.spaces.iotdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronor.core.animation.LoadingAnimation
import com.dalronor.spaces.R
import com.dalronor.spaces.databinding.FragIotdeviceDetailsBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** A device of a space: its state, its switches and sliders. */
class IotDeviceDetailsFragment : Fragment() {

    /**
     * Lazy, so the bundle is read on first use rather than while the fragment is being
     * constructed.
     */
    private val args by lazy { IotDeviceDetailsFragmentArgs.fromBundle(requireArguments()) }
    private val viewModel: IotDeviceDetailsViewModel by viewModel { parametersOf(args.deviceId, args.name, args.identifier) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragIotdeviceDetailsBinding.inflate(inflater, container, false)
        // A new animator is made for each created view and shared by all holders of this adapter.
        val adapter = IotDeviceDetailsAdapter(viewModel, LoadingAnimation.createValueAnimator())
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter
        binding.toolbar.setNavigationIcon(R.drawable.ic_iot_back)
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        viewModel.title.observe(viewLifecycleOwner) { binding.toolbar.title = it }
        viewModel.widgets.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
        }
        return binding.root
    }
}

/*
 * Shows the message for a failed locker step and a retry button. The fragment reads a serialized
 * Arguments from its bundle and passes it to LockerErrorViewModel through Koin. The view model's
 * message sets the text. Its retryDirections decide whether a tap navigates back to the failed
 * screen or calls retry() instead.
 */
package com.dalronor.locker.error

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.databinding.FragLockerErrorBinding
import com.dalronor.locker.retry
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.Serializable

/**
 * What failed, with a retry: as the locker tab's child (no arguments: loading failed, the tab
 * retries) or as a screen of its own after booking, opening or ending failed.
 */
class LockerErrorFragment : Fragment() {

    /**
     * The whole object is serialized into the bundle, so every field of a subtype must be
     * Serializable. The subtype alone decides the message and the retry target.
     */
    sealed class Arguments : Serializable {
        data object Load : Arguments()
        data class Create(val groupSelection: LockerGroupSelection?, val iotUnit: IotUnit?) : Arguments()
        data class Open(val iotUnit: IotUnit, val endUsage: Boolean) : Arguments()
        data object Delete : Arguments()
    }

    /**
     * Missing arguments, or a value of another type, fall back to Load. getSerializable(String) is
     * deprecated on newer Android versions, hence the suppression.
     */
    private val viewModel: LockerErrorViewModel by viewModel {
        @Suppress("DEPRECATION")
        parametersOf(arguments?.getSerializable(ARGUMENTS) as? Arguments ?: Arguments.Load)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragLockerErrorBinding.inflate(inflater, container, false)
        // The value is a string resource id. Observing with viewLifecycleOwner stops the updates
        // once the view is destroyed.
        viewModel.message.observe(viewLifecycleOwner) { binding.lockerErrorText.setText(it) }
        binding.lockerErrorButton.setOnClickListener {
            // Load yields null directions, so the tap ends in retry() rather than in a navigation.
            viewModel.retryDirections()?.let { findNavController().navigate(it) } ?: retry()
        }
        return binding.root
    }

    companion object {
        const val ARGUMENTS = "arguments"
    }
}

/*
 * Forwards each edit of the three password fields to ChangePasswordViewModel and shows what the
 * view model exposes: the button's enabled state, the progress indicator, an error text, and
 * one-off events that hide the keyboard and leave the screen. The view model does the validation
 * and the change itself. The fragment only wires text, clicks and observers, all bound to the view
 * lifecycle so they go away with the view.
 */
package com.dalronor.smartworkspace.app.screens.password

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.smartworkspace.app.databinding.FragChangePasswordBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Change password: the current password and the new one twice; the button is enabled while the
 * input is valid, an error shows under the fields, and a successful change returns to the settings.
 */
class ChangePasswordFragment : Fragment() {

    private val viewModel: ChangePasswordViewModel by viewModel()
    /**
     * Held only between onCreateView and onDestroyView, so the fragment, which can outlive its
     * view on the back stack, keeps no views alive.
     */
    private var binding: FragChangePasswordBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragChangePasswordBinding.inflate(inflater, container, false).also { binding = it }
        with(binding) {
            toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
            // A null Editable is sent as an empty string, so the view model always gets a String.
            currentPassword.doAfterTextChanged { viewModel.setCurrentPassword(it?.toString().orEmpty()) }
            newPassword.doAfterTextChanged { viewModel.setNewPassword(it?.toString().orEmpty()) }
            newPasswordConfirmation.doAfterTextChanged { viewModel.setNewPasswordConfirmation(it?.toString().orEmpty()) }
            changePasswordButton.setOnClickListener {
                // Hides the last error before a new attempt, so an old message doesn't stay under
                // the fields while the request runs.
                changePasswordError.isVisible = false
                viewModel.changePassword()
            }
            viewModel.isPasswordChangeButtonEnabled.observe(viewLifecycleOwner) { changePasswordButton.isEnabled = it }
            viewModel.progressIndicatorVisibility.observe(viewLifecycleOwner) { progressIndicator.isVisible = it }
            viewModel.errorMessage.observe(viewLifecycleOwner) { event ->
                event.consume {
                    changePasswordError.text = it
                    changePasswordError.isVisible = true
                }
            }
            viewModel.onHideKeyboard.observe(viewLifecycleOwner) { event ->
                event.consume {
                    val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Flags 0 hides the keyboard however it was shown. The root's window token
                    // names the window that holds the focused field.
                    inputMethodManager.hideSoftInputFromWindow(root.windowToken, 0)
                }
            }
            viewModel.onPasswordChangeSuccessful.observe(viewLifecycleOwner) { event ->
                event.consume { findNavController().navigateUp() }
            }
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}

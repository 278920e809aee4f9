/*
 * Builds the settings screen by binding each text and visibility from SettingsViewModel onto its
 * view and sending clicks back to it. The view model answers with one-off events, which the
 * fragment turns into a message through MessagePresenter, navigation to the web view with a URL,
 * or a pop back to the start destination. Change password and debug navigate directly, while
 * feedback and PIN change start other activities. The remove-animations switch is a Compose view
 * fed from LiveData. All observers use the view lifecycle, so they are dropped with the view and
 * set up again when it is recreated.
 */
package com.dalronor.smartworkspace.app.screens.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import at.kimba.smartspaces.R
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.message.MessagePresenter
import com.dalronor.core.view.setVisibility
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.databinding.FragmentSettingsBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.dalronor.smartworkspace.app.activities.pin.PinActivity
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel

/**
 * The settings: the user, change password, the configured links (in the web view screen), feedback
 * by e-mail, the PIN, the version, debug mode (ten taps on "about"), the "remove animations" switch
 * and log out.
 */
class SettingsFragment : Fragment() {

    private val viewModel: SettingsViewModel by viewModel()
    private val buildConfiguration: BuildConfiguration by inject()
    private val pinInput: PinInput by inject()
    private val messagePresenter: MessagePresenter by inject()
    /**
     * Cleared in onDestroyView, so no views are kept once the view is gone.
     */
    private var binding: FragmentSettingsBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSettingsBinding.inflate(inflater, container, false).also { binding = it }
        with(binding) {
            toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
            bind(username, viewModel.showUsername, viewModel.username)
            bind(email, viewModel.showEmail, viewModel.email)
            bind(link1, viewModel.showLinkText1, viewModel.linkText1)
            bind(link2, viewModel.showLinkText2, viewModel.linkText2)
            bind(link3, viewModel.showLinkText3, viewModel.linkText3)
            // Passing null for show leaves the version row's visibility as the layout sets it;
            // only its text is bound.
            bind(version, null, viewModel.versionName)
            viewModel.showChangePassword.observe(viewLifecycleOwner) { changePassword.setVisibility(it) }
            viewModel.showFeedback.observe(viewLifecycleOwner) { feedback.setVisibility(it) }
            viewModel.showDebugButtonLiveData.observe(viewLifecycleOwner) { debug.setVisibility(it) }
            viewModel.showMessageLiveData.observe(viewLifecycleOwner) { event ->
                event.consume { messagePresenter.show(it, root, MessagePresenter.Duration.Short) }
            }
            viewModel.showLink.observe(viewLifecycleOwner) { event ->
                event.consume { findNavController().navigate(R.id.webViewFragment, Bundle().apply { putString("url", it) }) }
            }
            viewModel.clearNavigation.observe(viewLifecycleOwner) { event ->
                event.consume { findNavController().run { popBackStack(graph.startDestinationId, false) } }
            }
            changePassword.setOnClickListener { findNavController().navigate(SettingsFragmentDirections.toChangePasswordFragment()) }
            debug.setOnClickListener { findNavController().navigate(SettingsFragmentDirections.toDebugFragment()) }
            link1.setOnClickListener { viewModel.onLink1Clicked() }
            link2.setOnClickListener { viewModel.onLink2Clicked() }
            link3.setOnClickListener { viewModel.onLink3Clicked() }
            about.setOnClickListener { viewModel.requestDebugMode() }
            feedback.setOnClickListener { sendFeedback() }
            // Read once when the view is created, not observed, so a change in PIN registration
            // shows here only after the view is built again.
            pin.isVisible = pinInput.usePinInput() && pinInput.isRegistered()
            pin.setOnClickListener { changePin() }
            logout.setOnClickListener { viewModel.logout() }
            // Compose state mirrors the LiveData so the Compose view recomposes on each emission.
            // It stays null until the first value, and null renders nothing.
            val removeAnimations = mutableStateOf<RemoveAnimationsState?>(null)
            viewModel.removeAnimationsLiveData.observe(viewLifecycleOwner) { removeAnimations.value = it }
            removeAnimationsComposeView.setContent {
                val state by removeAnimations
                state?.takeIf { it.showSwitch }?.let { current ->
                    Row(Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.settings_remove_animations), Modifier.weight(1f))
                        // The switch shows the view model's checked value and only reports the
                        // user's new value, so it moves once the view model emits the new state.
                        Switch(checked = current.checked, onCheckedChange = viewModel::onRemoveAnimationsSwitchChanged)
                    }
                }
            }
        }
        return binding.root
    }

    /**
     * Both observers use viewLifecycleOwner, so this must be called from onCreateView or later,
     * while the view exists.
     */
    private fun bind(view: TextView, show: LiveData<Boolean>?, text: LiveData<out String?>) {
        show?.observe(viewLifecycleOwner) { view.setVisibility(it) }
        text.observe(viewLifecycleOwner) { view.text = it }
    }

    private fun sendFeedback() {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mailto links. The subject
        // carries the version name.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${buildConfiguration.feedbackEmail}"))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_feedback_subject, buildConfiguration.versionName))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            messagePresenter.show(R.string.settings_no_mail_app, requireView(), MessagePresenter.Duration.Short)
        }
    }

    /** The PIN screen in its mode for changing the PIN. */
    private fun changePin() {
        startActivity(PinActivity.createIntent(requireContext(), PinViewModel.Modes.CHANGE))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}

/*
 * Connects the screen to UsernameViewModel: the button passes both fields, and the observers
 * mirror progress, field errors and the refused-login message. A success event sets RESULT_OK and
 * finishes.
 */
package com.dalronor.smartworkspace.app.activities.login.internal

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.databinding.ActivityLoginUsernameBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The username and password login ([com.dalronor.core.LoginType.Internal]); RESULT_OK once logged
 * in, RESULT_CANCELED when left before.
 */
class LoginActivity : AppCompatActivity() {

    private val viewModel by viewModel<UsernameViewModel>()

    private val buildConfiguration by inject<BuildConfiguration>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLoginUsernameBinding.inflate(layoutInflater)

        // the test account of the configuration, when one is set
        if (buildConfiguration.testUser.isNotBlank()) binding.usernameInput.setText(buildConfiguration.testUser)
        // A blank configured value leaves the field as the layout has it.
        if (buildConfiguration.testPassword.isNotBlank()) binding.passwordInput.setText(buildConfiguration.testPassword)

        binding.loginButton.setOnClickListener {
            // Hides the previous refused-login message before each attempt; a new refusal shows it
            // again.
            binding.loginError.isVisible = false
            viewModel.login(binding.usernameInput.text.toString(), binding.passwordInput.text.toString())
        }
        viewModel.showProgress.observe(this) { binding.blockingProgressBar.isVisible = it }
        // A null resource id clears the field's error, since null?.let yields null.
        viewModel.usernameError.observe(this) { binding.username.error = it?.let(::getString) }
        viewModel.passwordError.observe(this) { binding.password.error = it?.let(::getString) }
        viewModel.errorMessage.observe(this) { event ->
            event.consume {
                binding.loginError.text = it
                binding.loginError.isVisible = true
            }
        }
        viewModel.onSuccess.observe(this) { event ->
            event.consume {
                // SingleActivity receives this result under its login request code.
                setResult(RESULT_OK)
                finish()
            }
        }

        setContentView(binding.root)
        // Set after the observers are attached and before any success, so backing out reports
        // RESULT_CANCELED until onSuccess replaces it with RESULT_OK.
        setResult(RESULT_CANCELED)
    }
}

/*
 * The activity serves both ends of the flow. A plain launch opens the OAuth page. A VIEW intent
 * carrying the redirect, whether it creates the activity or reaches it through onNewIntent, hands
 * the redirect to ExternalOAuthLoginViewModel. The block overlay covers the screen from the
 * redirect until an error hides it or success finishes the activity.
 */
package com.dalronor.smartworkspace.app.activities.login.oauth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.databinding.ActivityLoginExternalBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The OAuth login ([com.dalronor.core.LoginType.External.OAuth]): opens the configured OAuth page in
 * the browser, which redirects to the app's scheme (the manifest's intent filter) with the token;
 * the redirect completes the login. RESULT_OK once logged in, RESULT_CANCELED when left before.
 */
class ExternalOAuthLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginExternalBinding

    private val viewModel by viewModel<ExternalOAuthLoginViewModel>()

    private val buildConfiguration by inject<BuildConfiguration>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginExternalBinding.inflate(layoutInflater)
        binding.block.isVisible = false
        binding.loginError.isVisible = false

        viewModel.errorMessage.observe(this) { event ->
            event.consume {
                binding.block.isVisible = false
                binding.loginError.text = it
                binding.loginError.isVisible = true
            }
        }
        viewModel.onSuccess.observe(this) { event ->
            event.consume {
                setResult(RESULT_OK)
                finish()
            }
        }

        setContentView(binding.root)
        setResult(RESULT_CANCELED)
        // A redirect is handled first; otherwise the page opens only on a fresh start, so
        // recreation after rotation does not open the browser again.
        when {
            isRedirect(intent) -> login(intent)
            savedInstanceState == null -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(buildConfiguration.oAuthUrl)))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (isRedirect(intent)) login(intent)
    }

    /**
     * SingleActivity's launch intent has no action or data, so only an ACTION_VIEW intent with a
     * URI counts as the redirect.
     */
    private fun isRedirect(intent: Intent) = intent.action == Intent.ACTION_VIEW && intent.data != null

    private fun login(redirect: Intent) {
        binding.loginError.isVisible = false
        binding.block.isVisible = true
        // The whole redirect URI goes over as a string; extracting the token is left to the view
        // model.
        viewModel.login(redirect.data.toString())
    }
}

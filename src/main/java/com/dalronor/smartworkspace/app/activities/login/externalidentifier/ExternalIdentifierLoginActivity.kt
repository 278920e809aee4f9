/*
 * Hosts a screen where the user enters an external identifier and logs in with it. The login
 * button passes the field text to the view model, and observers of its progress, error and state
 * LiveData update the view. The activity's result starts as RESULT_CANCELED and becomes RESULT_OK
 * only when the state turns Successful, after which the screen finishes. Callers launch it with
 * startForResult and turn the returned code into a LoginResult with getResult.
 */
package com.dalronor.smartworkspace.app.activities.login.externalidentifier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.activities.login.LoginResult
import com.dalronor.smartworkspace.app.databinding.ActivityLoginExternalIdentifierBinding
import com.dalronor.util.Event
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class ExternalIdentifierLoginActivity : AppCompatActivity() {

    private var binding: ActivityLoginExternalIdentifierBinding? = null

    private val viewModel by viewModel<ExternalIdentifierLoginViewModel>()

    private val buildConfiguration by inject<BuildConfiguration>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val localBinding = ActivityLoginExternalIdentifierBinding.inflate(layoutInflater)
        binding = localBinding

        // A non-blank test token from the build configuration is prefilled so the field does not
        // need typing.
        if (!buildConfiguration.testToken.isBlank()) {
            localBinding.externalIdentifierTextInputEditText.setText(buildConfiguration.testToken)
        }

        localBinding.loginButton.setOnClickListener {
            viewModel.externalLogin(localBinding.externalIdentifierTextInputEditText.text.toString())
        }
        viewModel.showProgress.observe(this, {
            localBinding.progress.visibility = if (it) View.VISIBLE else View.GONE
        })
        viewModel.showError.observe(this, { event: Event<Int> ->
            event.consume {
                // The event payload is used as a string resource id.
                localBinding.loginError.setText(it)
                localBinding.loginError.visibility = View.VISIBLE
            }
        })
        viewModel.state.observe(this, {
            // Only the Successful state sets a result and closes the screen; any other state
            // leaves it open.
            if (it.getOrNull() == ExternalIdentifierLoginViewModel.State.Successful) {
                setResult(RESULT_OK)
                finish()
            }
        })

        setContentView(localBinding.root)
        // LiveData delivers values only once the activity is started, so this default is set
        // before any success result and stays if the user leaves without succeeding.
        setResult(RESULT_CANCELED)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listeners and observers use localBinding, not this field.
        binding = null
    }

    companion object {
        private const val REQUEST_CODE = 6

        internal fun createIntent(context: Context) = Intent(context, ExternalIdentifierLoginActivity::class.java)

        fun startForResult(activity: Activity) {
            activity.startActivityForResult(createIntent(activity), REQUEST_CODE)
        }

        /**
         * Any code other than OK or CANCELED, for example 5, is logged and returns FAILED.
         */
        fun getResult(resultCode: Int): LoginResult = when (resultCode) {
            Activity.RESULT_OK -> LoginResult.SUCCESSFUL
            Activity.RESULT_CANCELED -> LoginResult.FAILED
            else -> {
                Timber.e("unknown result code: $resultCode")
                LoginResult.FAILED
            }
        }
    }
}

/*
 * Shows the PIN screen in the mode named by the intent's extra, hands each complete entry to the
 * view model and reports the outcome to the caller as an activity result. createIntent writes the
 * mode's enum name, which the viewModel delegate reads back, and getResult turns the returned
 * result code into a PinResult for the caller. The view model's title, error and result streams
 * drive the views, and a result event sets the result code and closes the screen.
 */
package com.dalronor.smartworkspace.app.activities.pin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.dalronor.smartworkspace.app.databinding.ActivityPinBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The PIN screen in the mode of its intent; RESULT_OK when the PIN was verified or saved,
 * RESULT_CANCELED when left before.
 */
class PinActivity : AppCompatActivity() {

    private val viewModel by viewModel<PinViewModel> {
        // The extra holds the enum name, and VERIFY is used when it is absent; a name that is no
        // Modes constant makes valueOf throw.
        parametersOf(PinViewModel.Modes.valueOf(intent.getStringExtra(EXTRA_MODE) ?: PinViewModel.Modes.VERIFY.name))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPinBinding.inflate(layoutInflater)
        // Input is capped at pinLength characters, so an entry can only reach the length, never
        // pass it.
        binding.pinInput.filters = arrayOf(InputFilter.LengthFilter(viewModel.pinLength))
        binding.pinInput.doAfterTextChanged { text ->
            if (text?.length == viewModel.pinLength) {
                binding.pinError.isVisible = false
                // The text is copied before clear() because clearing empties this same Editable;
                // the clear fires the listener again with length 0, which matches no PIN and does
                // nothing.
                val entered = text.toString()
                text.clear()
                viewModel.onPinEntered(entered)
            }
        }
        viewModel.title.observe(this) { binding.title.text = it }
        viewModel.error.observe(this) { event ->
            event.consume {
                binding.pinError.setText(it)
                binding.pinError.isVisible = true
            }
        }
        viewModel.result.observe(this) { event ->
            event.consume {
                // Only SUCCESSFUL gives RESULT_OK; any other result reports RESULT_CANCELED.
                setResult(if (it == PinResult.SUCCESSFUL) RESULT_OK else RESULT_CANCELED)
                finish()
            }
        }
        setContentView(binding.root)
        // The canceled default covers leaving the screen before any result; the result observer
        // replaces it before finishing.
        setResult(RESULT_CANCELED)
    }

    companion object {
        private const val EXTRA_MODE = "mode"

        fun createIntent(context: Context, mode: PinViewModel.Modes): Intent =
            Intent(context, PinActivity::class.java).putExtra(EXTRA_MODE, mode.name)

        fun getResult(resultCode: Int): PinResult =
            if (resultCode == Activity.RESULT_OK) PinResult.SUCCESSFUL else PinResult.FAILED
    }
}

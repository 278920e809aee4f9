/*
 * Renders the nearby-access-point screen as a full-size ConstraintLayout whose content follows the
 * view model's State. Nearby shows the access point and forwards taps to onClick, Scanning shows a
 * text label, and any other state leaves the center empty. A "didn't find the device" link is
 * pinned to the bottom and appears only ten seconds after first composition. An animated waves
 * image fills the whole layout, and its drawable is handed to the caller as an Animatable; nothing
 * in this file starts it.
 */
package com.dalronor.doors.nearby.v2

import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Animatable
import android.widget.ImageView
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dalronor.doors.R
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.doors.screen.DisplayAccessPoint
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

@Composable
fun NearbyScreen(
    state: NearbyAccessPointViewModel.State,
    onClick: (accessPoint: AccessPointView) -> Unit,
    scanningAnimatable: (animatable: Animatable) -> Unit = {},
    onNotTheRightOneClick: () -> Unit = {},
) {
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        val (nearbyAccessPoint, nothingNearby, waves) = createRefs()

        // This one centered modifier is shared by whichever central content the state selects, so
        // both branches use the same nearbyAccessPoint reference; only one of them is composed at
        // a time.
        val modifier = Modifier
            .constrainAs(nearbyAccessPoint) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }

        when (state) {
            is NearbyAccessPointViewModel.State.Nearby -> DisplayAccessPoint(
                accessPointView = state.accessPointView,
                modifier = modifier,
                onClick = onClick
            )

            NearbyAccessPointViewModel.State.Scanning -> {
                ShowScanningForAccessPoints(
                    modifier = modifier
                )
            }

            else -> {
                // nothing to display in any other state
            }
        }

        ShowNotTheRightOne(
            modifier = Modifier.constrainAs(nothingNearby) {
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            onClick = onNotTheRightOneClick
        )

        // The factory runs only when the ImageView is created, not on recomposition, so
        // scanningAnimatable is called once per view instance. R.drawable.waves must inflate as an
        // AnimatedVectorDrawable, or the cast throws ClassCastException.
        AndroidView(
            factory = { context ->
                val iv = ImageView(context)
                val wavesDrawable = ContextCompat.getDrawable(
                    context, R.drawable.waves
                ) as AnimatedVectorDrawable
                iv.setImageDrawable(wavesDrawable)
                scanningAnimatable(wavesDrawable)
                iv
            },
            modifier = Modifier.constrainAs(waves) {
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        )
    }
}

@Composable
private fun ShowNotTheRightOne(modifier: Modifier, onClick: () -> Unit) {
    // The timestamp is remembered once, so the LaunchedEffect key never changes and the delay runs
    // only once while this stays composed; leaving and re-entering composition resets visible and
    // restarts the ten-second wait.
    val screenAppearTime by remember {
        mutableStateOf(System.currentTimeMillis())
    }
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(screenAppearTime) {
        delay(10.seconds)
        visible = true
    }
    // Until the delay ends, nothing is composed here, so the link takes no space and cannot be
    // clicked.
    if (!visible) return
    Text(
        modifier = modifier.clickable(onClick = onClick).testTag("not-the-right-one"),
        color = colorResource(id = R.color.interaction),
        text = stringResource(id = R.string.label_didnt_find_the_device),
        textAlign = TextAlign.Center,
        fontSize = 22.sp
    )
}

@Composable
private fun ShowScanningForAccessPoints(modifier: Modifier = Modifier) {
    // This label is shown only in the Scanning state and sits in the same centered slot as the
    // access point.
    Text(
        modifier = modifier
            .testTag("no-nearby-text"),
        text = stringResource(id = R.string.label_no_doors_closeby),
        color = colorResource(id = R.color.onPrimary),
        fontSize = 30.sp,
        textAlign = TextAlign.Center
    )
}

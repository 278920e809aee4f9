/*
 * Renders an access point as a clickable 240dp tile. The public DisplayAccessPoint picks a
 * drawable from the view state and the icon type, then passes it to a private overload. That
 * overload stacks the image, the auto-sized name and an optional slot in a Box. Default and
 * Opening share the plain icons, while Success and Error use the success and fail variants.
 */
package com.dalronor.doors.screen

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dalronor.core.compose.text.AutoSizeText
import com.dalronor.doors.R
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

@Composable
internal fun DisplayAccessPoint(
    accessPointView: AccessPointView,
    state: AccessPointViewState = AccessPointViewState.Default,
    modifier: Modifier = Modifier,
    onClick: (AccessPointView) -> Unit = {},
) {
    // The when is exhaustive over the sealed state, so a new state subclass will not compile here
    // until it has an icon. Unknown icon types fall back to the cylinder drawables, for example
    // Error with Unknown gives icontype_cylinder_fail.
    val iconTypeResId = when (state) {
        AccessPointViewState.Default, AccessPointViewState.Opening -> {
            when (accessPointView.iconType) {
                AccessPoint.IconType.Cylinder, AccessPoint.IconType.Unknown -> {
                    R.drawable.icontype_cylinder
                }
                AccessPoint.IconType.AccessHub -> {
                    R.drawable.icontype_access_hub
                }
            }
        }
        AccessPointViewState.Result.Success -> {
            when (accessPointView.iconType) {
                AccessPoint.IconType.Cylinder, AccessPoint.IconType.Unknown -> {
                    R.drawable.icontype_cylinder_success
                }
                AccessPoint.IconType.AccessHub -> {
                    R.drawable.icontype_access_hub_success
                }
            }
        }
        AccessPointViewState.Result.Error -> {
            when (accessPointView.iconType) {
                AccessPoint.IconType.Cylinder, AccessPoint.IconType.Unknown -> {
                    R.drawable.icontype_cylinder_fail
                }
                AccessPoint.IconType.AccessHub -> {
                    R.drawable.icontype_access_hub_fail
                }
            }
        }
    }

    // The named arguments view and iconTypeResId select the private overload rather than this
    // public one.
    DisplayAccessPoint(
        view = accessPointView,
        iconTypeResId = iconTypeResId,
        modifier = modifier,
        onClick = onClick,
        animationSlot = {
            val isOpening = state is AccessPointViewState.Opening
        }
    )
}

@Composable
private fun DisplayAccessPoint(
    view: AccessPointView,
    @DrawableRes iconTypeResId: Int,
    modifier: Modifier = Modifier,
    onClick: (AccessPointView) -> Unit = {},
    animationSlot: @Composable () -> Unit = {},
) {
    // Clicks anywhere in the 240dp box pass back the view this tile was given, and the test tags
    // let UI tests find the tile.
    Box(modifier = modifier
        .size(240.dp)
        .clickable { onClick(view) }
        .testTag("access-point-view")) {
        Image(
            modifier = Modifier.testTag("access-point-image"),
            painter = painterResource(iconTypeResId),
            contentDescription = stringResource(id = R.string.content_description_hardware_type, view.iconType)
        )
        // The text box matches the 240dp tile but has 40dp side and 80dp vertical padding, which
        // leaves a 160 by 80 dp centre area for at most three lines.
        AutoSizeText(
            modifier = Modifier
                .size(240.dp)
                .padding(start = 40.dp, top = 80.dp, end = 40.dp, bottom = 80.dp),
            text = view.name,
            color = colorResource(id = R.color.onPrimary),
            textAlign = TextAlign.Center,
            maxLines = 3
        )
        // Drawn last, so whatever it emits sits above the icon and the name.
        animationSlot()
    }
}

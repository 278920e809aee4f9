/*
 * Reusable composable lambdas for the search screen: an empty slot, a blank text, a back icon, the
 * search hint text and a clear icon. Each is built once as an object property, so every caller
 * gets the same instance instead of a new lambda.
 */
package com.dalronor.doors.search

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.dalronor.doors.R

object ComposableSingletonsDoorSearchActivityKt {
    // Renders nothing
    internal val emptyContent: @Composable () -> Unit = {}
    internal val emptyText: @Composable () -> Unit = {
        Text("")
    }
    /**
     * The back icon takes its image and its accessibility label from resources; the modifier adds
     * nothing.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.ic_back), stringResource(R.string.content_description_back_btn),
                Modifier)
    }
    internal val searchHintText: @Composable () -> Unit = {
        Text(stringResource(R.string.search_hint))
    }
    /**
     * Unlike the back icon, this uses the built-in Material clear glyph, with a localized label.
     */
    internal val clearIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Clear, stringResource(R.string.content_description_clear_search))
    }
}

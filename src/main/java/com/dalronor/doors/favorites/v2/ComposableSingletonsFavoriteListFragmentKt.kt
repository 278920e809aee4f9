/*
 * Holds two composable lambdas for a lazy list item scope; each draws a Header with the localized
 * label for the favorites section or the others section.
 */
package com.dalronor.doors.favorites.v2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalronor.doors.R

object ComposableSingletonsFavoriteListFragmentKt {
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        Header(stringResource(R.string.section_label_favorites))
    }

    internal var lambda_2: @Composable LazyItemScope.() -> Unit = {
        Header(stringResource(R.string.section_label_others))
    }
}

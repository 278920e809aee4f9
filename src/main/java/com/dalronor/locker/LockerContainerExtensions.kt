/*
 * Helpers for nested fragments: one pads a root view's bottom when no nav bar is shown, and the
 * other passes a retry up the fragment tree.
 */
package com.dalronor.locker

import android.view.View
import androidx.fragment.app.Fragment
import com.dalronor.core.NavBarState
import org.koin.android.ext.android.get
import timber.log.Timber

fun Fragment.applyBottomPadding(root: View) {
    val bottomNavBar: NavBarState = get()
    if (!bottomNavBar.isShowingNavBar)
        root.run {
            setPadding(paddingLeft, paddingTop, paddingRight, context.resources.getDimensionPixelSize(R.dimen.bottom_navigation_height))
        }
}

fun Fragment.retry() {
    var parent: Fragment? = this

    while (parent != null) {
        // The walk checks this fragment itself first; past the top, parent ends up null.
        if (parent is RetryCommand) break
        parent = parent.parentFragment
    }

    val result = parent as? RetryCommand
    if (result == null) {
        Timber.e("$this could not locate Fragment of type ${RetryCommand::class}")
    }
    result?.executeRetry()
}

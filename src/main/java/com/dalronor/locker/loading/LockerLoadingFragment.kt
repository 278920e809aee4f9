/*
 * Inflates the locker loading layout and runs a LoadingAnimation over its root view. The animation
 * is built with the view, started with true in onStart, called with false in onStop and dropped in
 * onDestroyView.
 */
package com.dalronor.locker.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalronor.core.animation.LoadingAnimation
import com.dalronor.locker.R

class LockerLoadingFragment : Fragment() {

    /**
     * Set only while a view exists, so the safe calls in onStart and onStop skip it when there is
     * no view.
     */
    private var loadingAnimation: LoadingAnimation? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_locker_loading, container, false).also {
            loadingAnimation = LoadingAnimation(listOf(it), LoadingAnimation.createValueAnimator())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loadingAnimation = null
    }

    override fun onStart() {
        super.onStart()
        loadingAnimation?.start(true)
    }

    override fun onStop() {
        super.onStop()
        loadingAnimation?.start(false)
    }
}

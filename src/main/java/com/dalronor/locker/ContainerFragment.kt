/*
 * Shows one child fragment at a time, chosen by the latest value of a LiveData source.
 * onCreateView observes source for the view's lifecycle and looks each value up in the constructor
 * map. ensureFragment then puts a new instance of that class in place under the active_fragment
 * tag. A value missing from the map leaves the current child shown.
 */
package com.dalronor.locker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.LiveData
import com.dalronor.core.R

abstract class ContainerFragment<T>(private val map: Map<T, Class<out Fragment>>) : Fragment() {

    abstract val source: LiveData<T>
    open val layoutId: Int = R.layout.frag_container

    private fun ensureFragment(c: Class<out Fragment>) {
        val fragment = childFragmentManager.findFragmentByTag(ACTIVE_TAG)
        // A matching class means the shown child already fits this value, so a repeated value runs
        // no transaction.
        if (fragment?.javaClass == c) {
            return
        }
        childFragmentManager.commit {
            fragment?.also {
                remove(it)
            }
            // newInstance needs an accessible no-argument constructor on the mapped class, and the
            // inflated layout must hold container_content.
            replace(R.id.container_content, c.newInstance(), ACTIVE_TAG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        source.observe(viewLifecycleOwner) {
            map[it]?.also {
                ensureFragment(it)
            }
        }
        return inflater.inflate(layoutId, container, false)
    }

    companion object {

        private const val ACTIVE_TAG = "active_fragment"
    }
}

/*
 * Hosts a tabbed pager whose pages come from NearbyContainerFragmentStateAdapter, chosen by a
 * build flag, and shows an error banner driven by Bluetooth state. The binding and tab mediator
 * exist only between onCreateView and onDestroyView. Other screens switch tabs by posting a
 * DoorTabs result under tabChangeRequest, which is applied once and then cleared.
 */
package com.dalronor.doors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.view.ViewModelResultFragment
import com.dalronor.core.view.getResult
import com.dalronor.core.view.setVisibility
import com.dalronor.doors.databinding.FragNearbyContainerBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel

class NearbyContainerFragment : Fragment(), ViewModelResultFragment {

    private var tabLayoutMediator: TabLayoutMediator? = null
    private var binding: FragNearbyContainerBinding? = null

    val buildConfiguration: BuildConfiguration by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = FragNearbyContainerBinding.inflate(inflater)
        val isAccessPointApiEnabled = buildConfiguration.isAccessPointApiEnabled
        val adapter = NearbyContainerFragmentStateAdapter(resources, this, isAccessPointApiEnabled)

        binding!!.viewPager.adapter = adapter

        // The mediator keeps the tabs and pager in sync and labels each tab with the adapter's
        // page title. It needs the adapter set first, so it attaches after that.
        tabLayoutMediator = TabLayoutMediator(binding!!.viewpagertab, binding!!.viewPager) { tab, position ->
            tab.text = adapter.getPageTitle(position)
        }
        tabLayoutMediator!!.attach()

        val model: NearbyContainerViewModel = getViewModel()
        val resultCallback = getResult<DoorTabs>("tabChangeRequest")
        // Observing with viewLifecycleOwner ties this observer to the view, not to the fragment.
        resultCallback.data.observe(
            viewLifecycleOwner,
            { tab: DoorTabs? ->
                if (tab == null) {
                    return@observe
                }
                // The tab's index is the pager position, so Favorites selects page 1.
                binding!!.viewPager.currentItem = tab.index
                // Clearing consumes the request so it is not applied again, and the null that
                // follows is skipped above.
                resultCallback.clear()
            }
        )

        model.bluetoothError.observe(viewLifecycleOwner, { isError ->
            binding!!.loginError.setVisibility(isError)
        })
        return binding!!.root
    }

    override fun onDestroyView() {
        tabLayoutMediator?.detach()
        tabLayoutMediator = null
        // Dropping the adapter lets the FragmentStateAdapter release its pages while the view is
        // torn down.
        binding?.viewPager?.adapter = null
        super.onDestroyView()
        // The binding is nulled only after super. The non-null assertions above assume it is set
        // while the view exists.
        binding = null
    }

    companion object
}

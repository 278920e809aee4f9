/*
 * Checks that a keyed result set through ViewModelResultFragment by one fragment reaches another
 * fragment of the same activity. Both fragments are added to a plain FragmentActivity, the picker
 * sets a value under a key, and the reader sees it through its lazyResult delegate and through
 * getResult. Clearing through the delegate empties the value for the picker too, and a key never
 * set reads as null.
 */
package com.dalronor.core.view

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class ViewModelResultTest {

    class PickerFragment : Fragment(), ViewModelResultFragment
    class ReaderFragment : Fragment(), ViewModelResultFragment {
        val selection by lazyResult<String>("locker_user_selection")
    }

    @Test fun aResultSetByOneFragmentReachesTheOther() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picker = PickerFragment()
        val reader = ReaderFragment()
        activity.supportFragmentManager.beginTransaction().add(picker, "picker").add(reader, "reader").commitNow()

        picker.setResult("locker_user_selection", "group-7")
        assertEquals("group-7", reader.selection.data.value)
        assertEquals("group-7", reader.getResult<String>("locker_user_selection").data.value)

        reader.selection.clear()
        assertNull(picker.getResult<String>("locker_user_selection").data.value)
        assertNull(reader.getResult<Int>("tabChangeRequest").data.value)
    }
}

/*
 * Binds the frag_nearby_container layout. inflate creates the tree without attaching and passes it
 * to bind, which resolves loginError, view_pager and viewpagertab under the LinearLayout root. The
 * result exposes them as final fields, and a missing child aborts with an exception naming it.
 */
package com.dalronor.doors.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.dalronor.doors.R;

import androidx.viewbinding.ViewBindings;

public final class FragNearbyContainerBinding {
    public final TextView loginError;
    private final LinearLayout rootView;
    public final ViewPager2 viewPager;
    public final TabLayout viewpagertab;

    private FragNearbyContainerBinding(LinearLayout rootView2, TextView loginError2, ViewPager2 viewPager2, TabLayout viewpagertab2) {
        this.rootView = rootView2;
        this.loginError = loginError2;
        this.viewPager = viewPager2;
        this.viewpagertab = viewpagertab2;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FragNearbyContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragNearbyContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is honored by addView after inflation, so passing true with a null parent
        // throws from addView.
        View root = inflater.inflate(R.layout.frag_nearby_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragNearbyContainerBinding bind(View rootView2) {
        // Lookups run loginError, view_pager, viewpagertab, and id tracks the last id tried. A
        // layout missing only viewpagertab, for example, throws with that id's resource name.
        int id = R.id.loginError;
        TextView loginError2 = (TextView) ViewBindings.findChildViewById(rootView2, id);
        if (loginError2 != null) {
            int id2 = R.id.view_pager;
            ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(rootView2, id2);
            if (viewPager2 != null) {
                int id3 = R.id.viewpagertab;
                TabLayout viewpagertab2 = (TabLayout) ViewBindings.findChildViewById(rootView2, id3);
                if (viewpagertab2 != null) {
                    // A root that is not a LinearLayout fails this cast with ClassCastException.
                    return new FragNearbyContainerBinding((LinearLayout) rootView2, loginError2, viewPager2, viewpagertab2);
                }
                id = id3;
            } else {
                id = id2;
            }
        }
        // The NullPointerException reports a layout lacking a required id, not a null argument.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

/*
 * Holds typed references to the views of the fragment_debug layout. inflate creates the view tree
 * and passes it to bind, which looks up each required child by id and builds the binding, or
 * throws if one is absent. Callers reach the views through the public final fields and the top
 * view through getRoot.
 */
package com.dalronor.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.dalronor.debug.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentDebugBinding {
    public final AppBarLayout appbar;
    public final LinearLayout container;
    public final TextView firebaseDeviceToken;
    private final ConstraintLayout rootView;
    public final Toolbar toolbar;

    private FragmentDebugBinding(ConstraintLayout rootView2, AppBarLayout appbar2, LinearLayout container2, TextView firebaseDeviceToken2, Toolbar toolbar2) {
        this.rootView = rootView2;
        this.appbar = appbar2;
        this.container = container2;
        this.firebaseDeviceToken = firebaseDeviceToken2;
        this.toolbar = toolbar2;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FragmentDebugBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentDebugBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, while a non-null parent still supplies
        // layout params. Attachment happens below only when asked, and then parent must not be
        // null.
        View root = inflater.inflate(R.layout.fragment_debug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDebugBinding bind(View rootView2) {
        // Children are checked in the order appbar, container, firebase_device_token, toolbar.
        // Each miss stores its id, so the exception names the first absent view; a missing
        // container, for example, puts its resource name after the message prefix.
        int id = R.id.appbar;
        AppBarLayout appbar2 = (AppBarLayout) ViewBindings.findChildViewById(rootView2, id);
        if (appbar2 != null) {
            int id2 = R.id.container;
            LinearLayout container2 = (LinearLayout) ViewBindings.findChildViewById(rootView2, id2);
            if (container2 != null) {
                int id3 = R.id.firebase_device_token;
                TextView firebaseDeviceToken2 = (TextView) ViewBindings.findChildViewById(rootView2, id3);
                if (firebaseDeviceToken2 != null) {
                    int id4 = R.id.toolbar;
                    Toolbar toolbar2 = (Toolbar) ViewBindings.findChildViewById(rootView2, id4);
                    if (toolbar2 != null) {
                        // The root itself is cast, so a root that is not a ConstraintLayout fails
                        // with ClassCastException.
                        return new FragmentDebugBinding((ConstraintLayout) rootView2, appbar2, container2, firebaseDeviceToken2, toolbar2);
                    }
                    id = id4;
                } else {
                    id = id3;
                }
            } else {
                id = id2;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

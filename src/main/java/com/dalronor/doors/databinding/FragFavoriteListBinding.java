/*
 * Binds the frag_favorite_list layout. inflate builds the tree and hands it to bind, which finds
 * noPermission and recycler by id and wraps them with the FrameLayout root, throwing if either is
 * missing.
 */
package com.dalronor.doors.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronor.doors.R;

import androidx.viewbinding.ViewBindings;

public final class FragFavoriteListBinding {
    public final TextView noPermission;
    public final RecyclerView recycler;
    private final FrameLayout rootView;

    private FragFavoriteListBinding(FrameLayout rootView2, TextView noPermission2, RecyclerView recycler2) {
        this.rootView = rootView2;
        this.noPermission = noPermission2;
        this.recycler = recycler2;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FragFavoriteListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragFavoriteListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here, and a given parent only shapes layout params. addView
        // below needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.frag_favorite_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragFavoriteListBinding bind(View rootView2) {
        // noPermission is checked first, so when both views are absent the message names
        // noPermission. id switches to recycler only after noPermission was found.
        int id = R.id.noPermission;
        TextView noPermission2 = (TextView) ViewBindings.findChildViewById(rootView2, id);
        if (noPermission2 != null) {
            int id2 = R.id.recycler;
            RecyclerView recycler2 = (RecyclerView) ViewBindings.findChildViewById(rootView2, id2);
            if (recycler2 != null) {
                // The root is cast to FrameLayout and fails with ClassCastException if it is
                // anything else.
                return new FragFavoriteListBinding((FrameLayout) rootView2, noPermission2, recycler2);
            }
            id = id2;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

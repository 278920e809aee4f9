/*
 * Binds the item_favorite_header layout, whose only required child is title. inflate creates the
 * tree, and bind looks up title under the LinearLayout root, returning the binding or throwing if
 * title is absent.
 */
package com.dalronor.doors.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronor.doors.R;

import androidx.viewbinding.ViewBindings;

public final class ItemFavoriteHeaderBinding {
    private final LinearLayout rootView;
    public final TextView title;

    private ItemFavoriteHeaderBinding(LinearLayout rootView2, TextView title2) {
        this.rootView = rootView2;
        this.title = title2;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ItemFavoriteHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemFavoriteHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach. With attachToParent true, addView attaches the row, and
        // parent must be non-null.
        View root = inflater.inflate(R.layout.item_favorite_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemFavoriteHeaderBinding bind(View rootView2) {
        int id = R.id.title;
        TextView title2 = (TextView) ViewBindings.findChildViewById(rootView2, id);
        if (title2 != null) {
            // The cast requires a LinearLayout root; anything else throws ClassCastException.
            return new ItemFavoriteHeaderBinding((LinearLayout) rootView2, title2);
        }
        // Reached only when title is missing, so id still holds R.id.title.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

/*
 * View binding for one favourite unit row. inflate creates the layout and hands it to bind, which
 * looks up the display name, the star and the image and wraps them with the root. bind casts the
 * root to LinearLayout and throws a NullPointerException naming the first required view it cannot
 * find.
 */
package com.dalronor.doors.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.dalronor.core.view.IotUnitImageView;
import com.dalronor.doors.R;

/**
 * Unit row of the favorites list: its image, name and favorite star are required.
 */
public final class ItemFavoriteUnitBinding {
    /**
     * All four fields are set by the private constructor, which only bind calls, and only with
     * views it found.
     */
    private final LinearLayout rootView;
    public final TextView displayName;
    public final CompoundButton favoriteStar;
    public final IotUnitImageView image;

    private ItemFavoriteUnitBinding(LinearLayout rootView2, TextView displayName2, CompoundButton favoriteStar2, IotUnitImageView image2) {
        this.rootView = rootView2;
        this.displayName = displayName2;
        this.favoriteStar = favoriteStar2;
        this.image = image2;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ItemFavoriteUnitBinding inflate(LayoutInflater inflater) {
        // Without a parent the row gets no layout params from one and is not attached.
        return inflate(inflater, null, false);
    }

    public static ItemFavoriteUnitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so the parent only supplies layout params; addView attaches it only
        // when asked.
        View root = inflater.inflate(R.layout.item_favorite_unit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemFavoriteUnitBinding bind(View rootView2) {
        // id is updated before each lookup, so the exception below names the view that was
        // missing.
        int id = R.id.display_name;
        TextView displayName2 = ViewBindings.findChildViewById(rootView2, id);
        if (displayName2 != null) {
            id = R.id.favorite_star;
            CompoundButton favoriteStar2 = ViewBindings.findChildViewById(rootView2, id);
            if (favoriteStar2 != null) {
                id = R.id.image;
                IotUnitImageView image2 = ViewBindings.findChildViewById(rootView2, id);
                if (image2 != null) {
                    return new ItemFavoriteUnitBinding((LinearLayout) rootView2, displayName2, favoriteStar2, image2);
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

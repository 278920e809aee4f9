/*
 * Binds the frag_nearby_unit layout. inflate creates the tree and passes it to bind, which checks
 * six children by id and wraps them with the ConstraintLayout root. The root is also exposed as
 * headerRoot, so both fields point at the same view. A missing child stops the lookup and throws
 * an exception naming that view's resource.
 */
package com.dalronor.doors.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.core.view.IotUnitImageView;
import com.dalronor.doors.R;

import androidx.viewbinding.ViewBindings;

public final class FragNearbyUnitBinding {
    public final TextView emptyText;
    /**
     * Same object as rootView; bind never searches for it by id.
     */
    public final ConstraintLayout headerRoot;
    public final Button notTheDeviceYouAreLookingForText;
    private final ConstraintLayout rootView;
    public final IotUnitImageView target;
    public final TextView textNoDoors;
    public final TextView unitName;
    public final ImageView waves;

    private FragNearbyUnitBinding(ConstraintLayout rootView2, TextView emptyText2, ConstraintLayout headerRoot2, Button notTheDeviceYouAreLookingForText2, IotUnitImageView target2, TextView textNoDoors2, TextView unitName2, ImageView waves2) {
        this.rootView = rootView2;
        this.emptyText = emptyText2;
        this.headerRoot = headerRoot2;
        this.notTheDeviceYouAreLookingForText = notTheDeviceYouAreLookingForText2;
        this.target = target2;
        this.textNoDoors = textNoDoors2;
        this.unitName = unitName2;
        this.waves = waves2;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FragNearbyUnitBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragNearbyUnitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false, so the parent only supplies layout params. addView
        // attaches the view when asked, and then parent must be non-null.
        View root = inflater.inflate(R.layout.frag_nearby_unit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragNearbyUnitBinding bind(View rootView2) {
        // Checks run in the order empty_text, notTheDeviceYouAreLookingForText, target,
        // textNoDoors, unit_name, waves. findChildViewById searches the root's children, not the
        // root itself, so the root never matches these ids.
        int id = R.id.empty_text;
        TextView emptyText2 = (TextView) ViewBindings.findChildViewById(rootView2, id);
        if (emptyText2 != null) {
            // The root is cast before the remaining lookups. Once empty_text is found, a root that
            // is not a ConstraintLayout throws ClassCastException even if later views are missing.
            ConstraintLayout headerRoot2 = (ConstraintLayout) rootView2;
            int id2 = R.id.notTheDeviceYouAreLookingForText;
            Button notTheDeviceYouAreLookingForText2 = (Button) ViewBindings.findChildViewById(rootView2, id2);
            if (notTheDeviceYouAreLookingForText2 != null) {
                int id3 = R.id.target;
                IotUnitImageView target2 = (IotUnitImageView) ViewBindings.findChildViewById(rootView2, id3);
                if (target2 != null) {
                    int id4 = R.id.textNoDoors;
                    TextView textNoDoors2 = (TextView) ViewBindings.findChildViewById(rootView2, id4);
                    if (textNoDoors2 != null) {
                        int id5 = R.id.unit_name;
                        TextView unitName2 = (TextView) ViewBindings.findChildViewById(rootView2, id5);
                        if (unitName2 != null) {
                            int id6 = R.id.waves;
                            ImageView waves2 = (ImageView) ViewBindings.findChildViewById(rootView2, id6);
                            if (waves2 != null) {
                                // headerRoot2 is passed twice, once as rootView and once as
                                // headerRoot.
                                return new FragNearbyUnitBinding(headerRoot2, emptyText2, headerRoot2, notTheDeviceYouAreLookingForText2, target2, textNoDoors2, unitName2, waves2);
                            }
                            // Example: if unit_name is found but waves is not, id becomes the
                            // waves id and the message names it.
                            id = id6;
                        } else {
                            id = id5;
                        }
                    } else {
                        id = id4;
                    }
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

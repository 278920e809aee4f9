/*
 * Binds the fragment_open_door layout. inflate creates the tree without attaching and passes it to
 * bind, which resolves seven children by id under the FrameLayout root. The binding keeps them as
 * final fields, getRoot returns the root, and bind throws as soon as any child is missing.
 */
package com.dalronor.doors.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalronor.core.view.IotUnitImageView;
import com.dalronor.doors.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentOpenDoorBinding {
    /**
     * Typed only as View, so bind does no cast for it and accepts any view class with this id.
     */
    public final View openingBackground;
    public final TextView openingMessage;
    public final ProgressBar progress;
    private final FrameLayout rootView;
    /**
     * The view at this id in the layout must be an IotUnitImageView, or the cast in bind throws
     * ClassCastException.
     */
    public final IotUnitImageView target;
    public final ImageView targetOpeningAnimation;
    public final TextView unitName;
    public final ImageView waves;

    private FragmentOpenDoorBinding(FrameLayout rootView2, View openingBackground2, TextView openingMessage2, ProgressBar progress2, IotUnitImageView target2, ImageView targetOpeningAnimation2, TextView unitName2, ImageView waves2) {
        this.rootView = rootView2;
        this.openingBackground = openingBackground2;
        this.openingMessage = openingMessage2;
        this.progress = progress2;
        this.target = target2;
        this.targetOpeningAnimation = targetOpeningAnimation2;
        this.unitName = unitName2;
        this.waves = waves2;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static FragmentOpenDoorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentOpenDoorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, but a non-null parent still provides layout params. addView
        // below attaches only when attachToParent is true, and then parent must not be null.
        View root = inflater.inflate(R.layout.fragment_open_door, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOpenDoorBinding bind(View rootView2) {
        // Checks run openingBackground, openingMessage, progress, target, targetOpeningAnimation,
        // unit_name, waves, each nested inside the previous success. Every miss stores its own id
        // in id for the message.
        int id = R.id.openingBackground;
        View openingBackground2 = ViewBindings.findChildViewById(rootView2, id);
        if (openingBackground2 != null) {
            int id2 = R.id.openingMessage;
            TextView openingMessage2 = (TextView) ViewBindings.findChildViewById(rootView2, id2);
            if (openingMessage2 != null) {
                int id3 = R.id.progress;
                ProgressBar progress2 = (ProgressBar) ViewBindings.findChildViewById(rootView2, id3);
                if (progress2 != null) {
                    int id4 = R.id.target;
                    IotUnitImageView target2 = (IotUnitImageView) ViewBindings.findChildViewById(rootView2, id4);
                    if (target2 != null) {
                        int id5 = R.id.targetOpeningAnimation;
                        ImageView targetOpeningAnimation2 = (ImageView) ViewBindings.findChildViewById(rootView2, id5);
                        if (targetOpeningAnimation2 != null) {
                            int id6 = R.id.unit_name;
                            TextView unitName2 = (TextView) ViewBindings.findChildViewById(rootView2, id6);
                            if (unitName2 != null) {
                                int id7 = R.id.waves;
                                ImageView waves2 = (ImageView) ViewBindings.findChildViewById(rootView2, id7);
                                if (waves2 != null) {
                                    // The FrameLayout cast comes last, so missing children are
                                    // reported before a wrong root type.
                                    return new FragmentOpenDoorBinding((FrameLayout) rootView2, openingBackground2, openingMessage2, progress2, target2, targetOpeningAnimation2, unitName2, waves2);
                                }
                                // Example: with every view but waves present, id becomes
                                // R.id.waves and the exception reads the prefix followed by that
                                // id's resource name.
                                id = id7;
                            } else {
                                id = id6;
                            }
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
        // getResourceName turns the stored int id back into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView2.getResources().getResourceName(id)));
    }
}

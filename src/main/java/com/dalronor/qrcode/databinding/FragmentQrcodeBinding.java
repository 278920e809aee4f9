/*
 * Binds the fragment_qrcode layout, a root ConstraintLayout with two ImageViews and a Toolbar that
 * bind resolves. Unlike the locker bindings, only the three-argument inflate exists, so callers
 * must give a parent, possibly null, and say whether to attach. bind fills all three fields or
 * throws, so a returned instance is complete.
 */
package com.dalronor.qrcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.qrcode.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentQrcodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView qrcodeImageView;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final Toolbar toolbar;

  private FragmentQrcodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView qrcodeImageView, @NonNull ImageView settings, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.qrcodeImageView = qrcodeImageView;
    this.settings = settings;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only shapes layout params. The view is attached by addView so the method
    // returns the inflated root, not the parent, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrcodeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.qrcodeImageView;
      ImageView qrcodeImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (qrcodeImageView == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageView settings = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The cast requires the layout to declare the androidx.appcompat Toolbar under this ID, not
      // the platform Toolbar, or it throws ClassCastException.
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentQrcodeBinding((ConstraintLayout) rootView, qrcodeImageView, settings,
          toolbar);
    }
    // This line is reached only when a child is missing, and id then holds that child's ID, so a
    // missing toolbar gives a message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the frag_iotdevice_details layout to typed fields. inflate builds the view tree without
 * attaching it, adds it to the parent only on request, and then hands the root to bind. bind looks
 * up the recycler and toolbar children by ID and fails with the resource name of the first one it
 * cannot find.
 */
package com.dalronor.spaces.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronor.spaces.R;

import androidx.viewbinding.ViewBindings;

public final class FragIotdeviceDetailsBinding {
  private final FrameLayout rootView;

  public final RecyclerView recycler;

  public final Toolbar toolbar;

  private FragIotdeviceDetailsBinding(FrameLayout rootView,
      RecyclerView recycler, Toolbar toolbar) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.toolbar = toolbar;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragIotdeviceDetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragIotdeviceDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView separately means the inflated
    // view itself is returned, not the parent.
    View root = inflater.inflate(R.layout.frag_iotdevice_details, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragIotdeviceDetailsBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first
    // missing child for the error message below.
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new FragIotdeviceDetailsBinding((FrameLayout) rootView, recycler, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_spaces layout, whose root view is itself the RecyclerView. The single public
 * field and getRoot therefore return the same object, and no child lookup is needed.
 */
package com.dalronor.spaces.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronor.spaces.R;

public final class FragmentSpacesBinding {
  private final RecyclerView rootView;

  public final RecyclerView fragmentSpacesRecyclerview;

  private FragmentSpacesBinding(RecyclerView rootView,
      RecyclerView fragmentSpacesRecyclerview) {
    this.rootView = rootView;
    this.fragmentSpacesRecyclerview = fragmentSpacesRecyclerview;
  }

  public RecyclerView getRoot() {
    return rootView;
  }

  public static FragmentSpacesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSpacesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_spaces, parent, false);
    if (attachToParent) {
      // Adding the view here rather than in inflate keeps root as the inflated RecyclerView;
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSpacesBinding bind(View rootView) {
    // Only a null root is rejected; a root that is not a RecyclerView fails at the cast below with
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView fragmentSpacesRecyclerview = (RecyclerView) rootView;

    return new FragmentSpacesBinding((RecyclerView) rootView, fragmentSpacesRecyclerview);
  }
}

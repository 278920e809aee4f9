/*
 * Wraps a layout whose top-level view is itself a RecyclerView, so binding needs no child lookups:
 * bind only checks the view and casts it. inflate builds R.layout.fragment_alarm and hands the
 * result to bind. Both the private root and the public recyclerview field then refer to the same
 * list view.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import at.kimba.smartspaces.R;

public final class FragmentAlarmBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerview;

  private FragmentAlarmBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlarmBinding bind(@NonNull View rootView) {
    // The @NonNull annotation does not enforce anything at runtime, so a null root is checked
    // explicitly here. It is reported as NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with ClassCastException.
    RecyclerView recyclerview = (RecyclerView) rootView;

    return new FragmentAlarmBinding((RecyclerView) rootView, recyclerview);
  }
}

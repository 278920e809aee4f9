/*
 * Wraps one inflated frag_room_schedule layout and keeps direct references to seven of its child
 * views. Callers get an instance either from inflate, which builds the view tree and passes it to
 * bind, or by calling bind on a tree that already exists. bind is the one place that finds and
 * checks the children. Every field is final and set once in the private constructor, so a binding
 * always matches the tree it was built from.
 */
package com.dalronor.booking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronor.booking.R;

import androidx.viewbinding.ViewBindings;

public final class FragRoomScheduleBinding {
  /**
   * This is the CoordinatorLayout at the top of the tree, and the only way to reach it is through
   * getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView badgeStatus;

  @NonNull
  public final ImageView gateway;

  @NonNull
  public final ConstraintLayout headerFrame;

  @NonNull
  public final FrameLayout progress;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView unitName;

  private FragRoomScheduleBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView badgeStatus, @NonNull ImageView gateway,
      @NonNull ConstraintLayout headerFrame, @NonNull FrameLayout Progress,
      @NonNull RecyclerView recycler, @NonNull Toolbar toolbar, @NonNull TextView unitName) {
    this.rootView = rootView;
    this.badgeStatus = badgeStatus;
    this.gateway = gateway;
    this.headerFrame = headerFrame;
    this.progress = Progress;
    this.recycler = recycler;
    this.toolbar = toolbar;
    this.unitName = unitName;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragRoomScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragRoomScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false here lets the parent supply layout params during inflation, while
    // attaching is left to the explicit step below.
    View root = inflater.inflate(R.layout.frag_room_schedule, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragRoomScheduleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each child is looked up under rootView in a fixed order, and its id is stored before the
    // check. If gateway is absent, for example, the block is left with id equal to R.id.gateway,
    // and badge_status has already been found.
    missingId: {
      id = R.id.badge_status;
      ImageView badgeStatus = ViewBindings.findChildViewById(rootView, id);
      if (badgeStatus == null) {
        break missingId;
      }

      id = R.id.gateway;
      ImageView gateway = ViewBindings.findChildViewById(rootView, id);
      if (gateway == null) {
        break missingId;
      }

      id = R.id.header_frame;
      ConstraintLayout headerFrame = ViewBindings.findChildViewById(rootView, id);
      if (headerFrame == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout Progress = ViewBindings.findChildViewById(rootView, id);
      if (Progress == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unit_name;
      TextView unitName = ViewBindings.findChildViewById(rootView, id);
      if (unitName == null) {
        break missingId;
      }

      // This is reached only when all seven lookups succeeded. The cast requires rootView itself
      // to be a CoordinatorLayout, otherwise a ClassCastException is thrown.
      return new FragRoomScheduleBinding((CoordinatorLayout) rootView, badgeStatus, gateway,
          headerFrame, Progress, recycler, toolbar, unitName);
    }
    // This turns the numeric id into its resource name, so the message names the view (for example
    // one ending in id/gateway) rather than giving an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

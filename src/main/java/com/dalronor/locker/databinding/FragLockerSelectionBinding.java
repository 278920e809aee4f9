/*
 * Binds the frag_locker_selection FrameLayout, which holds two nested layouts found under the
 * locker_available and no_locker_available IDs. bind resolves each nested root and hands it to
 * FragLockerSelectionAvailableBinding.bind or FragNoLockerAvailableBinding.bind. A missing child
 * inside either nested layout therefore surfaces as that layout's own exception. A built instance
 * gives callers both nested bindings at once, alongside the root.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerSelectionBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragLockerSelectionAvailableBinding lockerAvailable;

  @NonNull
  public final FrameLayout lockerSelectionFragmentFramelayout;

  @NonNull
  public final FragNoLockerAvailableBinding noLockerAvailable;

  private FragLockerSelectionBinding(@NonNull FrameLayout rootView,
      @NonNull FragLockerSelectionAvailableBinding lockerAvailable,
      @NonNull FrameLayout lockerSelectionFragmentFramelayout,
      @NonNull FragNoLockerAvailableBinding noLockerAvailable) {
    this.rootView = rootView;
    this.lockerAvailable = lockerAvailable;
    this.lockerSelectionFragmentFramelayout = lockerSelectionFragmentFramelayout;
    this.noLockerAvailable = noLockerAvailable;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLockerSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLockerSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand only when asked, so the
    // returned root is the inflated view itself rather than the parent. A true attachToParent with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.frag_locker_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLockerSelectionBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one ends in an exception naming its ID.
    int id;
    missingId: {
      id = R.id.locker_available;
      View lockerAvailableView = ViewBindings.findChildViewById(rootView, id);
      if (lockerAvailableView == null) {
        break missingId;
      }
      // Binding the nested view here means its own children are checked before no_locker_available
      // is even looked up.
      FragLockerSelectionAvailableBinding lockerAvailable = FragLockerSelectionAvailableBinding.bind(lockerAvailableView);

      // This field is the root itself, taken by a cast rather than a lookup, so it and getRoot
      // return the same FrameLayout.
      FrameLayout lockerSelectionFragmentFramelayout = (FrameLayout) rootView;

      id = R.id.no_locker_available;
      View noLockerAvailableView = ViewBindings.findChildViewById(rootView, id);
      if (noLockerAvailableView == null) {
        break missingId;
      }
      FragNoLockerAvailableBinding noLockerAvailable = FragNoLockerAvailableBinding.bind(noLockerAvailableView);

      return new FragLockerSelectionBinding((FrameLayout) rootView, lockerAvailable,
          lockerSelectionFragmentFramelayout, noLockerAvailable);
    }
    // id holds whichever of the two nested IDs was not found, for example a message ending in
    // id/no_locker_available.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

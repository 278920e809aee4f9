/*
 * Wraps the frag_locker_group_selection view tree, whose LinearLayout root holds a bluetoothError
 * text view and a RecyclerView. The inflate overloads inflate the layout and pass its root to
 * bind, which finds both children by ID and throws a NullPointerException naming the first missing
 * one.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerGroupSelectionBinding {
  private final LinearLayout rootView;

  public final TextView bluetoothError;

  public final RecyclerView recycler;

  private FragLockerGroupSelectionBinding(LinearLayout rootView,
      TextView bluetoothError, RecyclerView recycler) {
    this.rootView = rootView;
    this.bluetoothError = bluetoothError;
    this.recycler = recycler;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragLockerGroupSelectionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragLockerGroupSelectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards, so the returned binding wraps the
    // layout's root rather than the parent. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.frag_locker_group_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragLockerGroupSelectionBinding bind(View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.bluetoothError;
      TextView bluetoothError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bluetoothError == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after both lookups succeed, so a root of another type
      // throws ClassCastException instead of the missing-view exception.
      return new FragLockerGroupSelectionBinding((LinearLayout) rootView, bluetoothError, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

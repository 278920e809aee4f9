/*
 * Holds the views of one frag_room_schedule_item layout: a ConstraintLayout root, a plain View
 * under id lineHour and a TextView under id text. inflate creates the tree and hands it to bind,
 * which finds both children and throws an error naming the first one it cannot find.
 */
package com.dalronor.booking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.booking.R;

import androidx.viewbinding.ViewBindings;

public final class FragRoomScheduleItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field is typed as a plain View, so any view class under that id is accepted.
   */
  @NonNull
  public final View lineHour;

  @NonNull
  public final TextView text;

  private FragRoomScheduleItemBinding(@NonNull ConstraintLayout rootView, @NonNull View lineHour,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.lineHour = lineHour;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragRoomScheduleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragRoomScheduleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_room_schedule_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragRoomScheduleItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // lineHour is checked first, so when both children are missing the error names lineHour.
      id = R.id.lineHour;
      View lineHour = ViewBindings.findChildViewById(rootView, id);
      if (lineHour == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout for this cast to succeed.
      return new FragRoomScheduleItemBinding((ConstraintLayout) rootView, lineHour, text);
    }
    // id still holds the id of the lookup that failed, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

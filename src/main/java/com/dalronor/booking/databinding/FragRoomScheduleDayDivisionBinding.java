/*
 * Binds the frag_room_schedule_day_division layout, whose root is itself a TextView, so bind does
 * no child lookup and only checks for null and casts.
 */
package com.dalronor.booking.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalronor.booking.R;

public final class FragRoomScheduleDayDivisionBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This refers to the same object as rootView, because the layout has no children, so day and
   * getRoot() return one TextView.
   */
  @NonNull
  public final TextView day;

  private FragRoomScheduleDayDivisionBinding(@NonNull TextView rootView, @NonNull TextView day) {
    this.rootView = rootView;
    this.day = day;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragRoomScheduleDayDivisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragRoomScheduleDayDivisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_room_schedule_day_division, parent, false);
    // A true flag needs a non-null parent, and inflation above used the parent only for layout
    // params.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragRoomScheduleDayDivisionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This throws a ClassCastException if the given view is not a TextView.
    TextView day = (TextView) rootView;

    return new FragRoomScheduleDayDivisionBinding((TextView) rootView, day);
  }
}

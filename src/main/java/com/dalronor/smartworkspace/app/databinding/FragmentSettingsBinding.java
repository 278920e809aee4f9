/*
 * Collects the settings screen's views into one immutable holder built from
 * R.layout.fragment_settings. These include text rows, a logout button, an app bar, a toolbar, a
 * ComposeView and a LinearLayout. inflate creates the tree and passes it to bind. bind looks up
 * all seventeen required children by id, one after another, and builds the holder only if every
 * lookup succeeded. Otherwise it throws NullPointerException naming the first absent id. getRoot
 * then hands back the top-level ConstraintLayout that bind received.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import at.kimba.smartspaces.R;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class FragmentSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView about;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextView changePassword;

  @NonNull
  public final TextView debug;

  @NonNull
  public final TextView email;

  @NonNull
  public final TextView feedback;

  @NonNull
  public final TextView licenses;

  @NonNull
  public final TextView link1;

  @NonNull
  public final TextView link2;

  @NonNull
  public final TextView link3;

  @NonNull
  public final Button logout;

  @NonNull
  public final TextView pin;

  /**
   * A ComposeView hosts Jetpack Compose content inside this view-based layout. It shows nothing
   * until content is set on it at runtime.
   */
  @NonNull
  public final ComposeView removeAnimationsComposeView;

  /**
   * The field name comes from the layout id scrollView_linearlayout: the underscore is dropped and
   * the letter after it is capitalized.
   */
  @NonNull
  public final LinearLayout scrollViewLinearlayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView username;

  @NonNull
  public final TextView version;

  /**
   * The argument order must match the call at the end of bind exactly. Many arguments share the
   * TextView type, so swapping two of them would still compile but bind the wrong views.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView about,
      @NonNull AppBarLayout appbar, @NonNull TextView changePassword, @NonNull TextView debug,
      @NonNull TextView email, @NonNull TextView feedback, @NonNull TextView licenses,
      @NonNull TextView link1, @NonNull TextView link2, @NonNull TextView link3,
      @NonNull Button logout, @NonNull TextView pin,
      @NonNull ComposeView removeAnimationsComposeView,
      @NonNull LinearLayout scrollViewLinearlayout, @NonNull Toolbar toolbar,
      @NonNull TextView username, @NonNull TextView version) {
    this.rootView = rootView;
    this.about = about;
    this.appbar = appbar;
    this.changePassword = changePassword;
    this.debug = debug;
    this.email = email;
    this.feedback = feedback;
    this.licenses = licenses;
    this.link1 = link1;
    this.link2 = link2;
    this.link3 = link3;
    this.logout = logout;
    this.pin = pin;
    this.removeAnimationsComposeView = removeAnimationsComposeView;
    this.scrollViewLinearlayout = scrollViewLinearlayout;
    this.toolbar = toolbar;
    this.username = username;
    this.version = version;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object bind was given, cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no container layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself, so this call returns the layout root, which bind
    // requires. The parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // When this flag is true, parent must be non-null; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The seventeen lookups run in the order listed, and the first failure ends the block. For
    // example, if both pin and version are absent, the message names pin and version is never
    // searched.
    missingId: {
      id = R.id.about;
      TextView about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.changePassword;
      TextView changePassword = ViewBindings.findChildViewById(rootView, id);
      if (changePassword == null) {
        break missingId;
      }

      id = R.id.debug;
      TextView debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextView feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.licenses;
      TextView licenses = ViewBindings.findChildViewById(rootView, id);
      if (licenses == null) {
        break missingId;
      }

      id = R.id.link1;
      TextView link1 = ViewBindings.findChildViewById(rootView, id);
      if (link1 == null) {
        break missingId;
      }

      id = R.id.link2;
      TextView link2 = ViewBindings.findChildViewById(rootView, id);
      if (link2 == null) {
        break missingId;
      }

      id = R.id.link3;
      TextView link3 = ViewBindings.findChildViewById(rootView, id);
      if (link3 == null) {
        break missingId;
      }

      id = R.id.logout;
      Button logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.pin;
      TextView pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.removeAnimationsComposeView;
      ComposeView removeAnimationsComposeView = ViewBindings.findChildViewById(rootView, id);
      if (removeAnimationsComposeView == null) {
        break missingId;
      }

      // The resource id keeps its underscore even though the field name drops it, so this id must
      // be renamed together with the layout XML.
      id = R.id.scrollView_linearlayout;
      LinearLayout scrollViewLinearlayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewLinearlayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeded. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, about, appbar, changePassword,
          debug, email, feedback, licenses, link1, link2, link3, logout, pin,
          removeAnimationsComposeView, scrollViewLinearlayout, toolbar, username, version);
    }
    // getResourceName converts the failing numeric id into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

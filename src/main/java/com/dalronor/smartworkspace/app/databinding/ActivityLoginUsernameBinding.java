/*
 * Gives typed access to the views of the activity_login_username layout: username and password
 * fields with their input boxes, a login button, error text, an image, a guideline and a blocking
 * progress bar. inflate builds the layout and passes its root to bind. bind looks each view up by
 * id in a fixed order and throws naming the first one not found. The root field is not looked up
 * by id; it is the bound view itself, so it and rootView are the same object.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import at.kimba.smartspaces.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalronor.smartworkspace.app.widgets.BlockingProgressBar;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginUsernameBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlockingProgressBar blockingProgressBar;

  @NonNull
  public final Guideline guideCenterHorizontal;

  @NonNull
  public final ImageView image;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView loginError;

  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * This is the same object as rootView, set from a cast in bind rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextInputLayout username;

  @NonNull
  public final TextInputEditText usernameInput;

  private ActivityLoginUsernameBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlockingProgressBar blockingProgressBar,
      @NonNull Guideline guideCenterHorizontal, @NonNull ImageView image,
      @NonNull Button loginButton, @NonNull TextView loginError,
      @NonNull TextInputLayout password, @NonNull TextInputEditText passwordInput,
      @NonNull ConstraintLayout root, @NonNull TextInputLayout username,
      @NonNull TextInputEditText usernameInput) {
    this.rootView = rootView;
    this.blockingProgressBar = blockingProgressBar;
    this.guideCenterHorizontal = guideCenterHorizontal;
    this.image = image;
    this.loginButton = loginButton;
    this.loginError = loginError;
    this.password = password;
    this.passwordInput = passwordInput;
    this.root = root;
    this.username = username;
    this.usernameInput = usernameInput;
  }

  @NonNull
  public static ActivityLoginUsernameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginUsernameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of parent, so it can be
    // bound.
    View root = inflater.inflate(R.layout.activity_login_username, parent, false);
    // Attaching happens here, so attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginUsernameBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // id is set before each lookup, so after a break it names the first view that was not found.
    // Views are checked in the listed order.
    missingId: {
      id = R.id.blocking_progress_bar;
      BlockingProgressBar blockingProgressBar =
          (BlockingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (blockingProgressBar == null) {
        break missingId;
      }

      id = R.id.guideCenterHorizontal;
      Guideline guideCenterHorizontal = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideCenterHorizontal == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginError;
      TextView loginError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      id = R.id.password;
      // Each cast assumes the layout's view type. A view of another type with this id throws
      // ClassCastException instead of the missing-view error.
      TextInputLayout password = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputEditText passwordInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // The root needs no lookup and cannot be missing. A root that is not a ConstraintLayout
      // throws ClassCastException here, before username is checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.username;
      TextInputLayout username = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.username_input;
      TextInputEditText usernameInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      return new ActivityLoginUsernameBinding((ConstraintLayout) rootView, blockingProgressBar,
          guideCenterHorizontal, image, loginButton, loginError, password, passwordInput, root,
          username, usernameInput);
    }
    // Only reached through a break, with id still holding the failed lookup, so the message names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

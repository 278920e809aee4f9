/*
 * Gives typed, ready-to-use references to the views of the change-password layout, so callers need
 * no repeated id lookups. inflate builds R.layout.frag_change_password and hands the resulting
 * view tree to bind. bind resolves each required child by id, one after another, and returns an
 * immutable holder only if every one was found. Otherwise it throws NullPointerException naming
 * the first id that was absent. The private constructor, reached only through bind, assigns each
 * field exactly once.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import at.kimba.smartspaces.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalronor.smartworkspace.app.widgets.BlockingProgressBar;

import androidx.viewbinding.ViewBindings;

public final class FragChangePasswordBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final TextView changePasswordError;

  @NonNull
  public final TextInputEditText currentPassword;

  @NonNull
  public final TextInputLayout input1;

  @NonNull
  public final TextInputLayout input2;

  @NonNull
  public final TextInputLayout input3;

  @NonNull
  public final TextInputEditText newPassword;

  @NonNull
  public final TextInputEditText newPasswordConfirmation;

  @NonNull
  public final BlockingProgressBar progressIndicator;

  /**
   * Holds the same object as rootView, because bind passes the cast root view for both arguments.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Every argument is stored as given; the constructor does no checks of its own and relies on
   * bind having rejected any null lookup first.
   */
  private FragChangePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull Button changePasswordButton,
      @NonNull TextView changePasswordError, @NonNull TextInputEditText currentPassword,
      @NonNull TextInputLayout input1, @NonNull TextInputLayout input2,
      @NonNull TextInputLayout input3, @NonNull TextInputEditText newPassword,
      @NonNull TextInputEditText newPasswordConfirmation,
      @NonNull BlockingProgressBar progressIndicator, @NonNull ConstraintLayout root,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.changePasswordButton = changePasswordButton;
    this.changePasswordError = changePasswordError;
    this.currentPassword = currentPassword;
    this.input1 = input1;
    this.input2 = input2;
    this.input3 = input3;
    this.newPassword = newPassword;
    this.newPasswordConfirmation = newPasswordConfirmation;
    this.progressIndicator = progressIndicator;
    this.root = root;
    this.toolbar = toolbar;
  }

  @NonNull
  public static FragChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated view gets no layout params from a container and is never
    // attached, so the caller must place it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent, when given, only supplies layout params, and
    // attaching is done separately by addView below. This way inflate returns the layout's own
    // root rather than the parent, and bind receives the right view.
    View root = inflater.inflate(R.layout.frag_change_password, parent, false);
    // Passing true with a null parent makes the addView call throw NullPointerException, so
    // attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragChangePasswordBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in a fixed order and stop at the first failure, so only one id is ever reported.
    // For example, if both appbar and toolbar are absent, the message names appbar and the toolbar
    // is never looked up.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.changePasswordButton;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.changePasswordError;
      TextView changePasswordError = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordError == null) {
        break missingId;
      }

      id = R.id.currentPassword;
      TextInputEditText currentPassword = ViewBindings.findChildViewById(rootView, id);
      if (currentPassword == null) {
        break missingId;
      }

      id = R.id.input_1;
      TextInputLayout input1 = ViewBindings.findChildViewById(rootView, id);
      if (input1 == null) {
        break missingId;
      }

      id = R.id.input_2;
      TextInputLayout input2 = ViewBindings.findChildViewById(rootView, id);
      if (input2 == null) {
        break missingId;
      }

      id = R.id.input_3;
      TextInputLayout input3 = ViewBindings.findChildViewById(rootView, id);
      if (input3 == null) {
        break missingId;
      }

      id = R.id.newPassword;
      TextInputEditText newPassword = ViewBindings.findChildViewById(rootView, id);
      if (newPassword == null) {
        break missingId;
      }

      id = R.id.newPasswordConfirmation;
      TextInputEditText newPasswordConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordConfirmation == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      BlockingProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // This view is not looked up: it is the root itself, cast. A layout whose root is not a
      // ConstraintLayout fails here with ClassCastException, before the toolbar lookup runs.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragChangePasswordBinding((ConstraintLayout) rootView, appbar, changePasswordButton,
          changePasswordError, currentPassword, input1, input2, input3, newPassword,
          newPasswordConfirmation, progressIndicator, root, toolbar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // identifies the view readably rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

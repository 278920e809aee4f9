/*
 * Binds the web-view layout's four required children into one immutable holder: an empty-state
 * container, a progress bar, a retry button and the WebView. inflate builds R.layout.frag_webview
 * and passes the tree to bind. bind resolves the children by id in the order empty, loading,
 * retryButton, webview. It returns the holder, or throws NullPointerException naming the first id
 * it could not find.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.kimba.smartspaces.R;

import com.dalronor.smartworkspace.app.widgets.BlockingProgressBar;

import androidx.viewbinding.ViewBindings;

public final class FragWebviewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final BlockingProgressBar loading;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final WebView webview;

  private FragWebviewBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout empty,
      @NonNull BlockingProgressBar loading, @NonNull Button retryButton, @NonNull WebView webview) {
    this.rootView = rootView;
    this.empty = empty;
    this.loading = loading;
    this.retryButton = retryButton;
    this.webview = webview;
  }

  @NonNull
  public FrameLayout getRoot() {
    // Returns exactly the view that bind received, typed as the layout's FrameLayout root.
    return rootView;
  }

  @NonNull
  public static FragWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no layout params are derived and nothing is attached; placing the view is
    // left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens after inflation so that bind
    // always gets the layout root rather than the parent.
    View root = inflater.inflate(R.layout.frag_webview, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragWebviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.loading;
      BlockingProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast only after all four children were found. A root that is not a FrameLayout
      // throws ClassCastException at this point.
      return new FragWebviewBinding((FrameLayout) rootView, empty, loading, retryButton, webview);
    }
    // The id still holds the value of the lookup that failed, because each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

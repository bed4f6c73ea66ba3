/*
 * Wraps an inflated add-friends screen, holding typed references to its root LinearLayout and five
 * child views. Both inflate overloads turn the layout resource into a view tree and hand its root
 * to bind. bind looks up each child by id and either builds the binding or throws, naming the id
 * it could not find.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

/**
 * Immutable holder: every field is assigned once in the private constructor, which only bind calls
 * after all lookups succeed.
 */
public final class ActAddFriendsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView identityTv;

  @NonNull
  public final AppCompatImageView qrIv;

  @NonNull
  public final LinearLayout scanLayout;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final TextView searchTitleTv;

  private ActAddFriendsLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView identityTv,
      @NonNull AppCompatImageView qrIv, @NonNull LinearLayout scanLayout,
      @NonNull LinearLayout searchLayout, @NonNull TextView searchTitleTv) {
    this.rootView = rootView;
    this.identityTv = identityTv;
    this.qrIv = qrIv;
    this.scanLayout = scanLayout;
    this.searchLayout = searchLayout;
    this.searchTitleTv = searchTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's own layout parameters are not resolved against any container
   * and nothing is attached.
   */
  @NonNull
  public static ActAddFriendsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAddFriendsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the view tree exists before any attach; the parent still
    // supplies layout parameters. When attachToParent is true the parent must be non-null, or
    // addView throws.
    View root = inflater.inflate(R.layout.act_add_friends_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActAddFriendsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The lookups run in a fixed order, so when several children are absent the first one in this
    // sequence is the one reported.
    missingId: {
      id = R.id.identityTv;
      TextView identityTv = ViewBindings.findChildViewById(rootView, id);
      if (identityTv == null) {
        break missingId;
      }

      id = R.id.qrIv;
      AppCompatImageView qrIv = ViewBindings.findChildViewById(rootView, id);
      if (qrIv == null) {
        break missingId;
      }

      id = R.id.scanLayout;
      LinearLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.searchTitleTv;
      TextView searchTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (searchTitleTv == null) {
        break missingId;
      }

      // Casts the given root, so a view whose root is not a LinearLayout fails here with a
      // ClassCastException rather than a missing-view error.
      return new ActAddFriendsLayoutBinding((LinearLayout) rootView, identityTv, qrIv, scanLayout,
          searchLayout, searchTitleTv);
    }
    // Reached only through a break; id still holds the failed lookup, and getResourceName turns it
    // into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

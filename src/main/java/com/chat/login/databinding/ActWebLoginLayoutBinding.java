/*
 * Binds the views of the web login screen to fields of a holder whose root is a LinearLayout.
 * inflate creates the layout and passes it to bind, which looks up each of the six required
 * children in a fixed order. bind builds the holder only when every lookup succeeds; otherwise it
 * throws, naming the first id it could not find.
 */
package com.chat.login.databinding;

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

import com.chat.base.lottie.RLottieImageView;
import com.chat.login.R;

public final class ActWebLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView copyIv;

  /**
   * Lottie-backed image view from the base package; bind requires it like any other child.
   */
  @NonNull
  public final RLottieImageView imageView;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final LinearLayout scanLayout;

  @NonNull
  public final TextView urlTv;

  @NonNull
  public final TextView webLoginDescTv;

  private ActWebLoginLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView copyIv, @NonNull RLottieImageView imageView,
      @NonNull TextView nameTv, @NonNull LinearLayout scanLayout, @NonNull TextView urlTv,
      @NonNull TextView webLoginDescTv) {
    this.rootView = rootView;
    this.copyIv = copyIv;
    this.imageView = imageView;
    this.nameTv = nameTv;
    this.scanLayout = scanLayout;
    this.urlTv = urlTv;
    this.webLoginDescTv = webLoginDescTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given LayoutParams from its XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies LayoutParams here; attaching happens below, and only
    // when the flag is set.
    View root = inflater.inflate(R.layout.act_web_login_layout, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebLoginLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view; e.g. if urlTv is
    // absent, four lookups succeed and id equals R.id.urlTv.
    missingId: {
      id = R.id.copyIv;
      AppCompatImageView copyIv = ViewBindings.findChildViewById(rootView, id);
      if (copyIv == null) {
        break missingId;
      }

      id = R.id.imageView;
      RLottieImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.scanLayout;
      LinearLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.urlTv;
      TextView urlTv = ViewBindings.findChildViewById(rootView, id);
      if (urlTv == null) {
        break missingId;
      }

      id = R.id.webLoginDescTv;
      TextView webLoginDescTv = ViewBindings.findChildViewById(rootView, id);
      if (webLoginDescTv == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type throws ClassCastException
      // here, even after all six children were found.
      return new ActWebLoginLayoutBinding((LinearLayout) rootView, copyIv, imageView, nameTv,
          scanLayout, urlTv, webLoginDescTv);
    }
    // The numeric id becomes its package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates act_red_packet_open and binds its root FrameLayout together with twelve looked-up child
 * views to final fields. The root is also exposed a second time as rootLayout, which bind takes
 * from the root itself instead of searching for it, so rootLayout and getRoot() return the same
 * object. inflate only builds the tree and delegates to bind. bind either returns a fully
 * populated instance or throws, naming the first missing id.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActRedPacketOpenBinding implements ViewBinding {
  /**
   * Root of the inflated layout, typed FrameLayout because bind casts the root view to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final TextView detailBtn;

  @NonNull
  public final FrameLayout envelopeLayout;

  @NonNull
  public final TextView grabbedAmountTv;

  @NonNull
  public final ProgressBar loadingPb;

  @NonNull
  public final TextView luckKingResultAmountTv;

  @NonNull
  public final LinearLayout luckKingResultLayout;

  @NonNull
  public final TextView luckKingResultNameTv;

  @NonNull
  public final TextView openBtn;

  @NonNull
  public final TextView remarkTv;

  @NonNull
  public final LinearLayout resultLayout;

  /**
   * Same object as rootView; it is public, so callers can reach the root through a field as well
   * as through getRoot().
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView senderTv;

  /**
   * Filled only from bind, so every argument has already been checked non-null or is the root
   * itself.
   */
  private ActRedPacketOpenBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeIv,
      @NonNull TextView detailBtn, @NonNull FrameLayout envelopeLayout,
      @NonNull TextView grabbedAmountTv, @NonNull ProgressBar loadingPb,
      @NonNull TextView luckKingResultAmountTv, @NonNull LinearLayout luckKingResultLayout,
      @NonNull TextView luckKingResultNameTv, @NonNull TextView openBtn,
      @NonNull TextView remarkTv, @NonNull LinearLayout resultLayout,
      @NonNull FrameLayout rootLayout, @NonNull TextView senderTv) {
    this.rootView = rootView;
    this.closeIv = closeIv;
    this.detailBtn = detailBtn;
    this.envelopeLayout = envelopeLayout;
    this.grabbedAmountTv = grabbedAmountTv;
    this.loadingPb = loadingPb;
    this.luckKingResultAmountTv = luckKingResultAmountTv;
    this.luckKingResultLayout = luckKingResultLayout;
    this.luckKingResultNameTv = luckKingResultNameTv;
    this.openBtn = openBtn;
    this.remarkTv = remarkTv;
    this.resultLayout = resultLayout;
    this.rootLayout = rootLayout;
    this.senderTv = senderTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRedPacketOpenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated against parent but not attached by the inflater, so bind receives the
   * layout root and not parent. When attaching is requested, addView does it, so a true
   * attachToParent needs a non-null parent.
   */
  @NonNull
  public static ActRedPacketOpenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_red_packet_open, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRedPacketOpenBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each lookup sets id before searching, so a break leaves id pointing at the view that was not
    // found. With closeIv absent, for instance, no other lookups run and the message names the
    // resource for R.id.closeIv.
    missingId: {
      id = R.id.closeIv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.detailBtn;
      TextView detailBtn = ViewBindings.findChildViewById(rootView, id);
      if (detailBtn == null) {
        break missingId;
      }

      id = R.id.envelopeLayout;
      FrameLayout envelopeLayout = ViewBindings.findChildViewById(rootView, id);
      if (envelopeLayout == null) {
        break missingId;
      }

      id = R.id.grabbedAmountTv;
      TextView grabbedAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (grabbedAmountTv == null) {
        break missingId;
      }

      id = R.id.loadingPb;
      ProgressBar loadingPb = ViewBindings.findChildViewById(rootView, id);
      if (loadingPb == null) {
        break missingId;
      }

      id = R.id.luckKingResultAmountTv;
      TextView luckKingResultAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (luckKingResultAmountTv == null) {
        break missingId;
      }

      id = R.id.luckKingResultLayout;
      LinearLayout luckKingResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (luckKingResultLayout == null) {
        break missingId;
      }

      id = R.id.luckKingResultNameTv;
      TextView luckKingResultNameTv = ViewBindings.findChildViewById(rootView, id);
      if (luckKingResultNameTv == null) {
        break missingId;
      }

      id = R.id.openBtn;
      TextView openBtn = ViewBindings.findChildViewById(rootView, id);
      if (openBtn == null) {
        break missingId;
      }

      id = R.id.remarkTv;
      TextView remarkTv = ViewBindings.findChildViewById(rootView, id);
      if (remarkTv == null) {
        break missingId;
      }

      id = R.id.resultLayout;
      LinearLayout resultLayout = ViewBindings.findChildViewById(rootView, id);
      if (resultLayout == null) {
        break missingId;
      }

      // The root is taken by cast rather than looked up, because findChildViewById searches only
      // the root's descendants and would not return the root itself. id still holds
      // R.id.resultLayout here, but no break follows before it is reassigned.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.senderTv;
      TextView senderTv = ViewBindings.findChildViewById(rootView, id);
      if (senderTv == null) {
        break missingId;
      }

      return new ActRedPacketOpenBinding((FrameLayout) rootView, closeIv, detailBtn, envelopeLayout,
          grabbedAmountTv, loadingPb, luckKingResultAmountTv, luckKingResultLayout,
          luckKingResultNameTv, openBtn, remarkTv, resultLayout, rootLayout, senderTv);
    }
    // Resolves the id left by the failed lookup into its resource name for the
    // NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

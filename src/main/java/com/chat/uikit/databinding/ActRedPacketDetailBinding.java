/*
 * Inflates act_red_packet_detail and binds its root LinearLayout plus nine child views, among them
 * a RecyclerView and a ProgressBar, to final fields. Both inflate overloads feed the new tree into
 * bind. bind looks each view up in alphabetical id order and builds the object through the private
 * constructor only if all nine are present.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActRedPacketDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field here, it is set once in the constructor and is never null after bind
   * returns.
   */
  @NonNull
  public final ImageView backIv;

  @NonNull
  public final RecyclerView claimRv;

  @NonNull
  public final ProgressBar loadingPb;

  @NonNull
  public final TextView luckKingAmountTv;

  @NonNull
  public final LinearLayout luckKingBanner;

  @NonNull
  public final TextView luckKingNameTv;

  @NonNull
  public final TextView remarkTv;

  @NonNull
  public final TextView senderTv;

  @NonNull
  public final TextView summaryTv;

  /**
   * Parameter order matches the field order and the order in which bind passes the looked-up
   * views.
   */
  private ActRedPacketDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView backIv,
      @NonNull RecyclerView claimRv, @NonNull ProgressBar loadingPb,
      @NonNull TextView luckKingAmountTv, @NonNull LinearLayout luckKingBanner,
      @NonNull TextView luckKingNameTv, @NonNull TextView remarkTv, @NonNull TextView senderTv,
      @NonNull TextView summaryTv) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.claimRv = claimRv;
    this.loadingPb = loadingPb;
    this.luckKingAmountTv = luckKingAmountTv;
    this.luckKingBanner = luckKingBanner;
    this.luckKingNameTv = luckKingNameTv;
    this.remarkTv = remarkTv;
    this.senderTv = senderTv;
    this.summaryTv = summaryTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the view is built detached, and the caller adds it to
   * a window or container.
   */
  @NonNull
  public static ActRedPacketDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRedPacketDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false gives the root layout params for that
    // parent while leaving it unattached. As a result, bind always receives the inflated root
    // itself rather than the parent.
    View root = inflater.inflate(R.layout.act_red_packet_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRedPacketDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Checks run in the order below, and on the first null, control leaves the block with id
    // naming that view, so later views are not looked up at all. If loadingPb were missing, backIv
    // and claimRv would be found, id would stay R.id.loadingPb, and the exception would name that
    // resource.
    missingId: {
      id = R.id.backIv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.claimRv;
      RecyclerView claimRv = ViewBindings.findChildViewById(rootView, id);
      if (claimRv == null) {
        break missingId;
      }

      id = R.id.loadingPb;
      ProgressBar loadingPb = ViewBindings.findChildViewById(rootView, id);
      if (loadingPb == null) {
        break missingId;
      }

      id = R.id.luckKingAmountTv;
      TextView luckKingAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (luckKingAmountTv == null) {
        break missingId;
      }

      id = R.id.luckKingBanner;
      LinearLayout luckKingBanner = ViewBindings.findChildViewById(rootView, id);
      if (luckKingBanner == null) {
        break missingId;
      }

      id = R.id.luckKingNameTv;
      TextView luckKingNameTv = ViewBindings.findChildViewById(rootView, id);
      if (luckKingNameTv == null) {
        break missingId;
      }

      id = R.id.remarkTv;
      TextView remarkTv = ViewBindings.findChildViewById(rootView, id);
      if (remarkTv == null) {
        break missingId;
      }

      id = R.id.senderTv;
      TextView senderTv = ViewBindings.findChildViewById(rootView, id);
      if (senderTv == null) {
        break missingId;
      }

      id = R.id.summaryTv;
      TextView summaryTv = ViewBindings.findChildViewById(rootView, id);
      if (summaryTv == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; the cast requires the inflated root to
      // be a LinearLayout.
      return new ActRedPacketDetailBinding((LinearLayout) rootView, backIv, claimRv, loadingPb,
          luckKingAmountTv, luckKingBanner, luckKingNameTv, remarkTv, senderTv, summaryTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

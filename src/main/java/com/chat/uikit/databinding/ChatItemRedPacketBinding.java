/*
 * Binds the R.layout.chat_item_red_packet tree. Its root is a BubbleLayout rather than a
 * LinearLayout, so rootView, contentLayout and getRoot are all typed BubbleLayout and refer to the
 * same object. bind finds seven views beneath the root, five TextViews and two LinearLayouts, in
 * field order. It throws a NullPointerException naming the first id that has no view. inflate
 * creates the tree without attaching it, adds it to a parent if asked, and then calls bind.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.views.BubbleLayout;
import com.chat.uikit.R;

public final class ChatItemRedPacketBinding implements ViewBinding {
  /**
   * Typed BubbleLayout; the casts in bind require the inflated root to be one.
   */
  @NonNull
  private final BubbleLayout rootView;

  @NonNull
  public final TextView amountTv;

  /**
   * The same instance as rootView, available publicly under this name.
   */
  @NonNull
  public final BubbleLayout contentLayout;

  @NonNull
  public final TextView luckKingAmountTv;

  @NonNull
  public final LinearLayout luckKingLayout;

  @NonNull
  public final TextView luckKingNameTv;

  @NonNull
  public final LinearLayout redPacketLayout;

  @NonNull
  public final TextView remarkTv;

  @NonNull
  public final TextView statusTv;

  private ChatItemRedPacketBinding(@NonNull BubbleLayout rootView, @NonNull TextView amountTv,
      @NonNull BubbleLayout contentLayout, @NonNull TextView luckKingAmountTv,
      @NonNull LinearLayout luckKingLayout, @NonNull TextView luckKingNameTv,
      @NonNull LinearLayout redPacketLayout, @NonNull TextView remarkTv,
      @NonNull TextView statusTv) {
    this.rootView = rootView;
    this.amountTv = amountTv;
    this.contentLayout = contentLayout;
    this.luckKingAmountTv = luckKingAmountTv;
    this.luckKingLayout = luckKingLayout;
    this.luckKingNameTv = luckKingNameTv;
    this.redPacketLayout = redPacketLayout;
    this.remarkTv = remarkTv;
    this.statusTv = statusTv;
  }

  @Override
  @NonNull
  public BubbleLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemRedPacketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemRedPacketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives this layout's root. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.chat_item_red_packet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemRedPacketBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.amountTv;
      // amountTv is looked up before the root cast. A missing amountTv therefore reports a
      // NullPointerException even if the root has the wrong type.
      TextView amountTv = ViewBindings.findChildViewById(rootView, id);
      if (amountTv == null) {
        break missingId;
      }

      // The root becomes contentLayout with no id lookup. A root that is not a BubbleLayout throws
      // ClassCastException here rather than the missing-view exception.
      BubbleLayout contentLayout = (BubbleLayout) rootView;

      id = R.id.luckKingAmountTv;
      TextView luckKingAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (luckKingAmountTv == null) {
        break missingId;
      }

      id = R.id.luckKingLayout;
      LinearLayout luckKingLayout = ViewBindings.findChildViewById(rootView, id);
      if (luckKingLayout == null) {
        break missingId;
      }

      id = R.id.luckKingNameTv;
      TextView luckKingNameTv = ViewBindings.findChildViewById(rootView, id);
      if (luckKingNameTv == null) {
        break missingId;
      }

      id = R.id.redPacketLayout;
      LinearLayout redPacketLayout = ViewBindings.findChildViewById(rootView, id);
      if (redPacketLayout == null) {
        break missingId;
      }

      id = R.id.remarkTv;
      TextView remarkTv = ViewBindings.findChildViewById(rootView, id);
      if (remarkTv == null) {
        break missingId;
      }

      id = R.id.statusTv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      // Reached only when all seven lookups have succeeded; rootView is cast again and passed
      // beside contentLayout as the same object.
      return new ChatItemRedPacketBinding((BubbleLayout) rootView, amountTv, contentLayout,
          luckKingAmountTv, luckKingLayout, luckKingNameTv, redPacketLayout, remarkTv, statusTv);
    }
    // Runs only after a break, turning the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the R.layout.chat_item_rtc_call tree: a LinearLayout root with a BubbleLayout, a TextView
 * and an ImageView beneath it. bind finds these three in that order and throws a
 * NullPointerException naming the first id that is missing. inflate creates the tree, optionally
 * attaches it, and calls bind.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.views.BubbleLayout;
import com.chat.uikit.R;

public final class ChatItemRtcCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BubbleLayout bubbleLayout;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final ImageView rtcCallIconIv;

  private ChatItemRtcCallBinding(@NonNull LinearLayout rootView,
      @NonNull BubbleLayout bubbleLayout, @NonNull TextView contentTv,
      @NonNull ImageView rtcCallIconIv) {
    this.rootView = rootView;
    this.bubbleLayout = bubbleLayout;
    this.contentTv = contentTv;
    this.rtcCallIconIv = rtcCallIconIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemRtcCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemRtcCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the returned view is this layout's root, which bind casts to
    // LinearLayout. Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.chat_item_rtc_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemRtcCallBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // id holds the lookup in progress. If bubbleLayout is found but contentTv is not, the
      // message names contentTv, and rtcCallIconIv is never searched.
      id = R.id.bubbleLayout;
      BubbleLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.rtcCallIconIv;
      ImageView rtcCallIconIv = ViewBindings.findChildViewById(rootView, id);
      if (rtcCallIconIv == null) {
        break missingId;
      }

      // Reached only when all three views were found. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ChatItemRtcCallBinding((LinearLayout) rootView, bubbleLayout, contentTv,
          rtcCallIconIv);
    }
    // Runs only after a break, turning the failed numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

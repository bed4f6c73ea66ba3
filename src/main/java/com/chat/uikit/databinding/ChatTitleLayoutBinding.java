/*
 * View binding for the chat title bar. bind finds the back button, menu icon and title text under
 * a given root, in that order. It throws a NullPointerException naming the first one missing. bind
 * is the only factory, so the root must already be inflated.
 */
package com.chat.uikit.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

/**
 * Binding for chat_title_layout, included in act_chat_layout as topLayout (ActChatLayoutBindingImpl
 * only binds the already inflated include). The root is a LinearLayout; titleMenuIv starts gone.
 */
public final class ChatTitleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final ImageView titleMenuIv;

  @NonNull
  public final TextView titleTv;

  private ChatTitleLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView backIv,
      @NonNull ImageView titleMenuIv, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.titleMenuIv = titleMenuIv;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTitleLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    // id is set before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.backIv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.titleMenuIv;
      ImageView titleMenuIv = ViewBindings.findChildViewById(rootView, id);
      if (titleMenuIv == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new ChatTitleLayoutBinding((LinearLayout) rootView, backIv, titleMenuIv, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

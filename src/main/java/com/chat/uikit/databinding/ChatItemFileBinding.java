/*
 * Binds the R.layout.chat_item_file tree: its LinearLayout root plus a BubbleLayout, an ImageView
 * and two TextViews found beneath it. inflate creates the tree, optionally attaches it, and calls
 * bind, which fails with a NullPointerException naming the first missing id. contentLayout is not
 * looked up by id. It is the root itself, so contentLayout and getRoot() return the same object.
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

public final class ChatItemFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same instance as rootView, exposed publicly, whereas rootView is reachable only through
   * getRoot.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final BubbleLayout fileBubble;

  @NonNull
  public final ImageView fileIconIv;

  @NonNull
  public final TextView fileNameTv;

  @NonNull
  public final TextView fileSizeTv;

  private ChatItemFileBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull BubbleLayout fileBubble, @NonNull ImageView fileIconIv, @NonNull TextView fileNameTv,
      @NonNull TextView fileSizeTv) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.fileBubble = fileBubble;
    this.fileIconIv = fileIconIv;
    this.fileNameTv = fileNameTv;
    this.fileSizeTv = fileSizeTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the layout's own root. With attachToParent true,
    // parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.chat_item_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemFileBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The root stands in as contentLayout without any lookup, because findChildViewById only
      // searches descendants. There is therefore no null check here; a root that is not a
      // LinearLayout throws ClassCastException instead.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // First id-based lookup. If fileBubble is missing, the exception names it and the icon and
      // text views are never searched.
      id = R.id.fileBubble;
      BubbleLayout fileBubble = ViewBindings.findChildViewById(rootView, id);
      if (fileBubble == null) {
        break missingId;
      }

      id = R.id.fileIconIv;
      ImageView fileIconIv = ViewBindings.findChildViewById(rootView, id);
      if (fileIconIv == null) {
        break missingId;
      }

      id = R.id.fileNameTv;
      TextView fileNameTv = ViewBindings.findChildViewById(rootView, id);
      if (fileNameTv == null) {
        break missingId;
      }

      id = R.id.fileSizeTv;
      TextView fileSizeTv = ViewBindings.findChildViewById(rootView, id);
      if (fileSizeTv == null) {
        break missingId;
      }

      // The root is cast a second time, so the first two constructor arguments are the same
      // object.
      return new ChatItemFileBinding((LinearLayout) rootView, contentLayout, fileBubble, fileIconIv,
          fileNameTv, fileSizeTv);
    }
    // Reached only after a break; id still holds the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * View binding for the message status row: inflate builds the layout from
 * R.layout.wk_msg_status_layout, and bind looks up its children and holds the edited label, time
 * text, pin icon and Lottie status icon as final fields. The root LinearLayout doubles as
 * msgStatusLayout, so getRoot and that field return the same view.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.chat.base.lottie.RLottieImageView;

public final class WkMsgStatusLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView editedTv;

  @NonNull
  public final LinearLayout msgStatusLayout;

  @NonNull
  public final AppCompatTextView msgTimeTv;

  @NonNull
  public final AppCompatImageView pinIV;

  @NonNull
  public final RLottieImageView statusIV;

  private WkMsgStatusLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView editedTv, @NonNull LinearLayout msgStatusLayout,
      @NonNull AppCompatTextView msgTimeTv, @NonNull AppCompatImageView pinIV,
      @NonNull RLottieImageView statusIV) {
    this.rootView = rootView;
    this.editedTv = editedTv;
    this.msgStatusLayout = msgStatusLayout;
    this.msgTimeTv = msgTimeTv;
    this.pinIV = pinIV;
    this.statusIV = statusIV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WkMsgStatusLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WkMsgStatusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; attaching is done by hand afterwards, which requires
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.wk_msg_status_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WkMsgStatusLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the resource just looked up, so breaking out of this block leaves it on the
    // first missing view, which the exception below names.
    missingId: {
      id = R.id.editedTv;
      AppCompatTextView editedTv = ViewBindings.findChildViewById(rootView, id);
      if (editedTv == null) {
        break missingId;
      }

      // The root itself is the status layout; this cast throws ClassCastException if the inflated
      // root is not a LinearLayout.
      LinearLayout msgStatusLayout = (LinearLayout) rootView;

      id = R.id.msgTimeTv;
      AppCompatTextView msgTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTimeTv == null) {
        break missingId;
      }

      id = R.id.pinIV;
      AppCompatImageView pinIV = ViewBindings.findChildViewById(rootView, id);
      if (pinIV == null) {
        break missingId;
      }

      id = R.id.statusIV;
      RLottieImageView statusIV = ViewBindings.findChildViewById(rootView, id);
      if (statusIV == null) {
        break missingId;
      }

      // Reached only when all four child lookups succeeded.
      return new WkMsgStatusLayoutBinding((LinearLayout) rootView, editedTv, msgStatusLayout,
          msgTimeTv, pinIV, statusIV);
    }
    // getResourceName turns the numeric id into its full resource name so the error message shows
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

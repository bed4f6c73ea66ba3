/*
 * Inflates act_send_red_packet and binds its root LinearLayout plus seven child views to final
 * fields: three EditTexts, an ImageView, a LinearLayout and two TextViews. inflate produces the
 * tree and bind resolves the seven ids in order. The binding is constructed only when all are
 * found; otherwise bind throws with the first missing id's resource name.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActSendRedPacketBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The input fields are exposed directly; the binding itself never reads or checks their text.
   */
  @NonNull
  public final EditText amountEt;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final EditText countEt;

  @NonNull
  public final LinearLayout countLayout;

  @NonNull
  public final EditText remarkEt;

  @NonNull
  public final TextView sendBtn;

  @NonNull
  public final TextView typeHintTv;

  /**
   * Private, so bind is the only way to obtain an instance, and its null checks always run first.
   */
  private ActSendRedPacketBinding(@NonNull LinearLayout rootView, @NonNull EditText amountEt,
      @NonNull ImageView backIv, @NonNull EditText countEt, @NonNull LinearLayout countLayout,
      @NonNull EditText remarkEt, @NonNull TextView sendBtn, @NonNull TextView typeHintTv) {
    this.rootView = rootView;
    this.amountEt = amountEt;
    this.backIv = backIv;
    this.countEt = countEt;
    this.countLayout = countLayout;
    this.remarkEt = remarkEt;
    this.sendBtn = sendBtn;
    this.typeHintTv = typeHintTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSendRedPacketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for layout params during inflation. The root is added to it only when
   * attachToParent is true, which requires parent to be non-null.
   */
  @NonNull
  public static ActSendRedPacketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_send_red_packet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSendRedPacketBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // If countLayout were missing, amountEt, backIv and countEt would be found and the break would
    // leave id at R.id.countLayout. remarkEt, sendBtn and typeHintTv would never be searched.
    missingId: {
      id = R.id.amountEt;
      EditText amountEt = ViewBindings.findChildViewById(rootView, id);
      if (amountEt == null) {
        break missingId;
      }

      id = R.id.backIv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.countEt;
      EditText countEt = ViewBindings.findChildViewById(rootView, id);
      if (countEt == null) {
        break missingId;
      }

      id = R.id.countLayout;
      LinearLayout countLayout = ViewBindings.findChildViewById(rootView, id);
      if (countLayout == null) {
        break missingId;
      }

      id = R.id.remarkEt;
      EditText remarkEt = ViewBindings.findChildViewById(rootView, id);
      if (remarkEt == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      TextView sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.typeHintTv;
      TextView typeHintTv = ViewBindings.findChildViewById(rootView, id);
      if (typeHintTv == null) {
        break missingId;
      }

      return new ActSendRedPacketBinding((LinearLayout) rootView, amountEt, backIv, countEt,
          countLayout, remarkEt, sendBtn, typeHintTv);
    }
    // Only reached by a break, so id names a view the layout lacks, and the NullPointerException
    // carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

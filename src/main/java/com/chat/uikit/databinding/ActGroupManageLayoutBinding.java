/*
 * View binding for the group management screen. Both inflate overloads end in bind, which looks up
 * the five children by id in a fixed order. It builds the binding only when all five are found;
 * the first missing one raises a NullPointerException naming its resource. The fields are set once
 * in the private constructor and never reassigned.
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

import com.chat.base.ui.components.SwitchView;
import com.chat.uikit.R;

/**
 * Holds the views of act_group_manage_layout: the owner-only rows (transfer, managers, disband)
 * and the two group switches. The root is a LinearLayout.
 */
public final class ActGroupManageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView disbandBtn;

  @NonNull
  public final SwitchView forbiddenSwitchView;

  @NonNull
  public final SwitchView historySwitchView;

  @NonNull
  public final LinearLayout managersLayout;

  @NonNull
  public final LinearLayout transferLayout;

  /**
   * Called only from bind, after every view has been found non-null.
   */
  private ActGroupManageLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView disbandBtn, @NonNull SwitchView forbiddenSwitchView,
      @NonNull SwitchView historySwitchView, @NonNull LinearLayout managersLayout,
      @NonNull LinearLayout transferLayout) {
    this.rootView = rootView;
    this.disbandBtn = disbandBtn;
    this.forbiddenSwitchView = forbiddenSwitchView;
    this.historySwitchView = historySwitchView;
    this.managersLayout = managersLayout;
    this.transferLayout = transferLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActGroupManageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and its XML layout params are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActGroupManageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.act_group_manage_layout, parent, false);
    // Inflation always passes false and attaches here. The returned root is therefore the layout's
    // own root rather than the parent, which bind needs to be a LinearLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActGroupManageLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    // id is updated before each lookup, so at a break it holds the id that was not found.
    missingId: {
      id = R.id.disbandBtn;
      TextView disbandBtn = ViewBindings.findChildViewById(rootView, id);
      if (disbandBtn == null) {
        break missingId;
      }

      id = R.id.forbiddenSwitchView;
      SwitchView forbiddenSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (forbiddenSwitchView == null) {
        break missingId;
      }

      id = R.id.historySwitchView;
      SwitchView historySwitchView = ViewBindings.findChildViewById(rootView, id);
      if (historySwitchView == null) {
        break missingId;
      }

      id = R.id.managersLayout;
      LinearLayout managersLayout = ViewBindings.findChildViewById(rootView, id);
      if (managersLayout == null) {
        break missingId;
      }

      id = R.id.transferLayout;
      LinearLayout transferLayout = ViewBindings.findChildViewById(rootView, id);
      if (transferLayout == null) {
        break missingId;
      }

      // The root view itself must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ActGroupManageLayoutBinding((LinearLayout) rootView, disbandBtn,
          forbiddenSwitchView, historySwitchView, managersLayout, transferLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates act_my_info_layout and exposes its root LinearLayout plus fourteen child views as final
 * public fields, among them an AvatarView and a SmartRefreshLayout from outside the platform
 * widgets. inflate builds the view tree and hands it to bind, which resolves each id in a fixed
 * order and passes the found views to the private constructor. A binding object exists only when
 * all fourteen lookups succeed; otherwise bind throws before any object is made.
 */
package com.chat.uikit.databinding;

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

import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActMyInfoLayoutBinding implements ViewBinding {
  /**
   * Reached only through getRoot, and typed LinearLayout because bind casts the inflated root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final LinearLayout headLayout;

  @NonNull
  public final TextView idLeftTv;

  @NonNull
  public final AppCompatImageView identityIv;

  @NonNull
  public final LinearLayout identityLayout;

  @NonNull
  public final TextView identityTv;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final LinearLayout qrLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final LinearLayout sexLayout;

  @NonNull
  public final TextView sexTv;

  @NonNull
  public final LinearLayout walletLayout;

  @NonNull
  public final TextView walletTv;

  private ActMyInfoLayoutBinding(@NonNull LinearLayout rootView, @NonNull AvatarView avatarView,
      @NonNull LinearLayout headLayout, @NonNull TextView idLeftTv,
      @NonNull AppCompatImageView identityIv, @NonNull LinearLayout identityLayout,
      @NonNull TextView identityTv, @NonNull LinearLayout nameLayout, @NonNull TextView nameTv,
      @NonNull LinearLayout qrLayout, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull LinearLayout sexLayout, @NonNull TextView sexTv, @NonNull LinearLayout walletLayout,
      @NonNull TextView walletTv) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.headLayout = headLayout;
    this.idLeftTv = idLeftTv;
    this.identityIv = identityIv;
    this.identityLayout = identityLayout;
    this.identityTv = identityTv;
    this.nameLayout = nameLayout;
    this.nameTv = nameTv;
    this.qrLayout = qrLayout;
    this.refreshLayout = refreshLayout;
    this.sexLayout = sexLayout;
    this.sexTv = sexTv;
    this.walletLayout = walletLayout;
    this.walletTv = walletTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root's layout attributes have no
   * container to build layout params from, and the view is left detached.
   */
  @NonNull
  public static ActMyInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActMyInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for that parent without
    // adding the view. addView below attaches it only when asked, and needs a non-null parent in
    // that case.
    View root = inflater.inflate(R.layout.act_my_info_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActMyInfoLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The labelled block lets each failed lookup jump to the shared error path below, with id
    // still holding the resource that was not found. For example, if nameTv is absent, the first
    // seven lookups succeed, id is left at R.id.nameTv and the message names that resource.
    missingId: {
      id = R.id.avatarView;
      // findChildViewById searches only the children of rootView and their descendants, not
      // rootView itself.
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.headLayout;
      LinearLayout headLayout = ViewBindings.findChildViewById(rootView, id);
      if (headLayout == null) {
        break missingId;
      }

      id = R.id.idLeftTv;
      TextView idLeftTv = ViewBindings.findChildViewById(rootView, id);
      if (idLeftTv == null) {
        break missingId;
      }

      id = R.id.identityIv;
      AppCompatImageView identityIv = ViewBindings.findChildViewById(rootView, id);
      if (identityIv == null) {
        break missingId;
      }

      id = R.id.identityLayout;
      LinearLayout identityLayout = ViewBindings.findChildViewById(rootView, id);
      if (identityLayout == null) {
        break missingId;
      }

      id = R.id.identityTv;
      TextView identityTv = ViewBindings.findChildViewById(rootView, id);
      if (identityTv == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.qrLayout;
      LinearLayout qrLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrLayout == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.sexLayout;
      LinearLayout sexLayout = ViewBindings.findChildViewById(rootView, id);
      if (sexLayout == null) {
        break missingId;
      }

      id = R.id.sexTv;
      TextView sexTv = ViewBindings.findChildViewById(rootView, id);
      if (sexTv == null) {
        break missingId;
      }

      id = R.id.walletLayout;
      LinearLayout walletLayout = ViewBindings.findChildViewById(rootView, id);
      if (walletLayout == null) {
        break missingId;
      }

      id = R.id.walletTv;
      TextView walletTv = ViewBindings.findChildViewById(rootView, id);
      if (walletTv == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; a different root type fails
      // here with ClassCastException after all lookups have passed.
      return new ActMyInfoLayoutBinding((LinearLayout) rootView, avatarView, headLayout, idLeftTv,
          identityIv, identityLayout, identityTv, nameLayout, nameTv, qrLayout, refreshLayout,
          sexLayout, sexTv, walletLayout, walletTv);
    }
    // getResourceName turns the numeric id into a readable resource name for the message. This
    // line is reached only through a break, so id is always the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

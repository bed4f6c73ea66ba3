/*
 * Binds the views of the registration layout to typed fields, so callers reach each input, label
 * and button without their own lookups. Callers either inflate the layout, which then passes the
 * result to bind, or hand an already inflated root straight to bind. bind finds every required
 * child by id in a fixed order and builds the holder only when all of them are present; otherwise
 * it throws, naming the first absent id. Once built, the holder never changes its references, and
 * getRoot returns the same RelativeLayout that mainView holds.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.CheckBox;
import com.chat.login.R;
import com.google.android.material.button.MaterialButton;

public final class ActRegisterLayoutBinding implements ViewBinding {
  /**
   * Same object as mainView; both come from the view passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * CheckBox from the app's base ui package, a different type from the platform checkBox below;
   * bind looks each one up separately.
   */
  @NonNull
  public final CheckBox authCheckBox;

  @NonNull
  public final android.widget.CheckBox checkBox;

  @NonNull
  public final AppCompatEditText inviteCodeTv;

  @NonNull
  public final LinearLayout inviteLayout;

  @NonNull
  public final View inviteLineView;

  @NonNull
  public final TextView loginTv;

  /**
   * Not found by id: bind casts the root itself, so this is the layout's outermost RelativeLayout.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final TextView myTv;

  @NonNull
  public final AppCompatEditText nameEt;

  @NonNull
  public final AppCompatEditText nicknameEt;

  @NonNull
  public final TextView privacyPolicyTv;

  @NonNull
  public final AppCompatEditText pwdEt;

  @NonNull
  public final TextView registerAppTv;

  @NonNull
  public final MaterialButton registerBtn;

  @NonNull
  public final TextView userAgreementTv;

  /**
   * Reached only from bind after every lookup has returned non-null, which is what makes the
   * NonNull annotations on the fields hold.
   */
  private ActRegisterLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox authCheckBox, @NonNull android.widget.CheckBox checkBox,
      @NonNull AppCompatEditText inviteCodeTv, @NonNull LinearLayout inviteLayout,
      @NonNull View inviteLineView, @NonNull TextView loginTv,
      @NonNull RelativeLayout mainView, @NonNull TextView myTv, @NonNull AppCompatEditText nameEt,
      @NonNull AppCompatEditText nicknameEt, @NonNull TextView privacyPolicyTv,
      @NonNull AppCompatEditText pwdEt, @NonNull TextView registerAppTv,
      @NonNull MaterialButton registerBtn, @NonNull TextView userAgreementTv) {
    this.rootView = rootView;
    this.authCheckBox = authCheckBox;
    this.checkBox = checkBox;
    this.inviteCodeTv = inviteCodeTv;
    this.inviteLayout = inviteLayout;
    this.inviteLineView = inviteLineView;
    this.loginTv = loginTv;
    this.mainView = mainView;
    this.myTv = myTv;
    this.nameEt = nameEt;
    this.nicknameEt = nicknameEt;
    this.privacyPolicyTv = privacyPolicyTv;
    this.pwdEt = pwdEt;
    this.registerAppTv = registerAppTv;
    this.registerBtn = registerBtn;
    this.userAgreementTv = userAgreementTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes produce no LayoutParams, so its size
    // depends on the container it is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the parent build LayoutParams for the root, while
    // attaching stays under the flag below.
    View root = inflater.inflate(R.layout.act_register_layout, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRegisterLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before its lookup, so a break carries the id of the view that was
    // not found; e.g. if nameEt is absent, the seven earlier lookups succeed and id still equals
    // R.id.nameEt when control leaves the block.
    missingId: {
      id = R.id.authCheckBox;
      CheckBox authCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (authCheckBox == null) {
        break missingId;
      }

      id = R.id.checkBox;
      android.widget.CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.inviteCodeTv;
      AppCompatEditText inviteCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (inviteCodeTv == null) {
        break missingId;
      }

      id = R.id.inviteLayout;
      LinearLayout inviteLayout = ViewBindings.findChildViewById(rootView, id);
      if (inviteLayout == null) {
        break missingId;
      }

      id = R.id.inviteLineView;
      View inviteLineView = ViewBindings.findChildViewById(rootView, id);
      if (inviteLineView == null) {
        break missingId;
      }

      id = R.id.loginTv;
      TextView loginTv = ViewBindings.findChildViewById(rootView, id);
      if (loginTv == null) {
        break missingId;
      }

      // If the root is not a RelativeLayout, this cast throws ClassCastException instead of
      // reporting a missing id.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = R.id.myTv;
      TextView myTv = ViewBindings.findChildViewById(rootView, id);
      if (myTv == null) {
        break missingId;
      }

      id = R.id.nameEt;
      AppCompatEditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.nicknameEt;
      AppCompatEditText nicknameEt = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEt == null) {
        break missingId;
      }

      id = R.id.privacyPolicyTv;
      TextView privacyPolicyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTv == null) {
        break missingId;
      }

      id = R.id.pwdEt;
      AppCompatEditText pwdEt = ViewBindings.findChildViewById(rootView, id);
      if (pwdEt == null) {
        break missingId;
      }

      id = R.id.registerAppTv;
      TextView registerAppTv = ViewBindings.findChildViewById(rootView, id);
      if (registerAppTv == null) {
        break missingId;
      }

      id = R.id.registerBtn;
      MaterialButton registerBtn = ViewBindings.findChildViewById(rootView, id);
      if (registerBtn == null) {
        break missingId;
      }

      id = R.id.userAgreementTv;
      TextView userAgreementTv = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementTv == null) {
        break missingId;
      }

      return new ActRegisterLayoutBinding((RelativeLayout) rootView, authCheckBox, checkBox,
          inviteCodeTv, inviteLayout, inviteLineView, loginTv, mainView, myTv, nameEt, nicknameEt,
          privacyPolicyTv, pwdEt, registerAppTv, registerBtn, userAgreementTv);
    }
    // getResourceName turns the numeric id into its package-qualified name, in the form
    // package:id/name, for the message; the failure is raised as an unchecked
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

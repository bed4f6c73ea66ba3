/*
 * Wraps the R.layout.act_update_login_pwd_layout tree and exposes three AppCompatEditText fields
 * found under its LinearLayout root. inflate creates the tree, optionally adds it to a parent, and
 * then calls bind. bind looks the fields up in the order confirmPwdEt, newPwdEt, oldPwdEt, and
 * builds the binding only if all three exist; otherwise it throws a NullPointerException naming
 * the first id it could not find.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActUpdateLoginPwdLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText confirmPwdEt;

  @NonNull
  public final AppCompatEditText newPwdEt;

  @NonNull
  public final AppCompatEditText oldPwdEt;

  private ActUpdateLoginPwdLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText confirmPwdEt, @NonNull AppCompatEditText newPwdEt,
      @NonNull AppCompatEditText oldPwdEt) {
    this.rootView = rootView;
    this.confirmPwdEt = confirmPwdEt;
    this.newPwdEt = newPwdEt;
    this.oldPwdEt = oldPwdEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActUpdateLoginPwdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActUpdateLoginPwdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is this layout's root, which bind casts
    // to LinearLayout. Attaching, when requested, is done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.act_update_login_pwd_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActUpdateLoginPwdLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // id tracks the lookup in progress. If confirmPwdEt is found but newPwdEt is not, the
      // exception names newPwdEt, and oldPwdEt is never searched.
      id = R.id.confirmPwdEt;
      AppCompatEditText confirmPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdEt == null) {
        break missingId;
      }

      id = R.id.newPwdEt;
      AppCompatEditText newPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEt == null) {
        break missingId;
      }

      id = R.id.oldPwdEt;
      AppCompatEditText oldPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (oldPwdEt == null) {
        break missingId;
      }

      // Runs only when all three edit texts were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new ActUpdateLoginPwdLayoutBinding((LinearLayout) rootView, confirmPwdEt, newPwdEt,
          oldPwdEt);
    }
    // Reached only through a break, with id still holding the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

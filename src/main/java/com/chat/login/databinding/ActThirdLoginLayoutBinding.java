/*
 * View binding for the third-party login layout. It inflates the layout, then finds the title and
 * the two icon views by id and keeps typed references to them. bind requires every child and
 * throws NullPointerException naming the first missing id. The root is cast to LinearLayout.
 */
package com.chat.login.databinding;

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

import com.chat.login.R;

/**
 * Holds the views of act_third_login_layout: the title and the two provider icons (Gitee and
 * GitHub). The root is a LinearLayout.
 */
public final class ActThirdLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView giteeIV;

  @NonNull
  public final ImageView githubIV;

  @NonNull
  public final TextView loginTitleTv;

  private ActThirdLoginLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView giteeIV,
      @NonNull ImageView githubIV, @NonNull TextView loginTitleTv) {
    this.rootView = rootView;
    this.giteeIV = giteeIV;
    this.githubIV = githubIV;
    this.loginTitleTv = loginTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActThirdLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActThirdLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.act_third_login_layout, parent, false);
    // Inflating with attach false and adding the view by hand still lets the parent supply layout
    // params, and bind always receives the inflated root itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActThirdLoginLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    // Each lookup sets id before searching, so at a break it holds the failing id. For example, a
    // missing githubIV leaves R.id.githubIV.
    missingId: {
      id = R.id.giteeIV;
      ImageView giteeIV = ViewBindings.findChildViewById(rootView, id);
      if (giteeIV == null) {
        break missingId;
      }

      id = R.id.githubIV;
      ImageView githubIV = ViewBindings.findChildViewById(rootView, id);
      if (githubIV == null) {
        break missingId;
      }

      id = R.id.loginTitleTv;
      TextView loginTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (loginTitleTv == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActThirdLoginLayoutBinding((LinearLayout) rootView, giteeIV, githubIV,
          loginTitleTv);
    }
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

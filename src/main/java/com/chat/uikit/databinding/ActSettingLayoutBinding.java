/*
 * Inflates or wraps the R.layout.act_setting_layout view tree and exposes twenty of its views as
 * typed, final, public fields beside the private root. Both inflate overloads end in bind, which
 * looks up each child by id in a fixed order and passes them all to the private constructor, so an
 * instance exists only once every view has been found. The first id with no matching child stops
 * the lookup, and its resource name goes into a NullPointerException. getRoot returns the
 * LinearLayout the tree was bound from, and the fields share that one tree's lifetime.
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

import com.chat.base.ui.components.SwitchView;
import com.chat.uikit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActSettingLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and read through getRoot, which the ViewBinding interface
   * requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is a descendant of rootView found by the id of the same name; bind never
   * passes null, so every field is set once found and stays fixed.
   */
  @NonNull
  public final LinearLayout aboutLayout;

  @NonNull
  public final LinearLayout chatBgLayout;

  @NonNull
  public final LinearLayout clearChatMsgLayout;

  @NonNull
  public final LinearLayout clearImgCacheLayout;

  @NonNull
  public final LinearLayout darkLayout;

  @NonNull
  public final TextView darkStatusTv;

  @NonNull
  public final LinearLayout errorLogLayout;

  @NonNull
  public final LinearLayout fontSizeLayout;

  @NonNull
  public final TextView imageCacheTv;

  @NonNull
  public final LinearLayout languageLayout;

  @NonNull
  public final TextView loginOutTv;

  @NonNull
  public final LinearLayout moduleLayout;

  @NonNull
  public final LinearLayout msgBackupLayout;

  @NonNull
  public final LinearLayout msgRecoveryLayout;

  @NonNull
  public final AppCompatImageView newVersionIv;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final SwitchView stealthSwitch;

  @NonNull
  public final LinearLayout thirdShareLayout;

  @NonNull
  public final LinearLayout updatePwdLayout;

  /**
   * Private, so the only way to obtain an instance is through bind, which supplies every argument
   * from rootView's tree; the constructor only stores them.
   */
  private ActSettingLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout aboutLayout,
      @NonNull LinearLayout chatBgLayout, @NonNull LinearLayout clearChatMsgLayout,
      @NonNull LinearLayout clearImgCacheLayout, @NonNull LinearLayout darkLayout,
      @NonNull TextView darkStatusTv, @NonNull LinearLayout errorLogLayout,
      @NonNull LinearLayout fontSizeLayout, @NonNull TextView imageCacheTv,
      @NonNull LinearLayout languageLayout, @NonNull TextView loginOutTv,
      @NonNull LinearLayout moduleLayout, @NonNull LinearLayout msgBackupLayout,
      @NonNull LinearLayout msgRecoveryLayout, @NonNull AppCompatImageView newVersionIv,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull SwitchView stealthSwitch,
      @NonNull LinearLayout thirdShareLayout, @NonNull LinearLayout updatePwdLayout) {
    this.rootView = rootView;
    this.aboutLayout = aboutLayout;
    this.chatBgLayout = chatBgLayout;
    this.clearChatMsgLayout = clearChatMsgLayout;
    this.clearImgCacheLayout = clearImgCacheLayout;
    this.darkLayout = darkLayout;
    this.darkStatusTv = darkStatusTv;
    this.errorLogLayout = errorLogLayout;
    this.fontSizeLayout = fontSizeLayout;
    this.imageCacheTv = imageCacheTv;
    this.languageLayout = languageLayout;
    this.loginOutTv = loginOutTv;
    this.moduleLayout = moduleLayout;
    this.msgBackupLayout = msgBackupLayout;
    this.msgRecoveryLayout = msgRecoveryLayout;
    this.newVersionIv = newVersionIv;
    this.refreshLayout = refreshLayout;
    this.stealthSwitch = stealthSwitch;
    this.thirdShareLayout = thirdShareLayout;
    this.updatePwdLayout = updatePwdLayout;
  }

  /**
   * Returns the same LinearLayout that bind was given, after its cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent the root gets no layout params from a
   * container and stays detached, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here, even when attachToParent is true, lets the inflater use parent only to
    // build layout params, and the view is added by hand below. The returned view is then this
    // layout's own root rather than parent, which bind needs because it casts that root to
    // LinearLayout.
    View root = inflater.inflate(R.layout.act_setting_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so if an id is missing the exception is thrown while
    // the root is already a child of parent.
    return bind(root);
  }

  /**
   * Builds the binding from an existing tree. It throws NullPointerException naming the first
   * missing id, and ClassCastException if rootView is not a LinearLayout or a found view is not of
   * its field's type.
   */
  @NonNull
  public static ActSettingLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, after a break, it holds exactly the id that
      // failed. For example, if aboutLayout is found but chatBgLayout is not, id is
      // R.id.chatBgLayout when the message is built, and the later ids are never searched.
      id = R.id.aboutLayout;
      // findChildViewById searches rootView's descendants, not rootView itself, and returns null
      // when no view carries the id.
      LinearLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutLayout == null) {
        break missingId;
      }

      id = R.id.chatBgLayout;
      LinearLayout chatBgLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatBgLayout == null) {
        break missingId;
      }

      id = R.id.clearChatMsgLayout;
      LinearLayout clearChatMsgLayout = ViewBindings.findChildViewById(rootView, id);
      if (clearChatMsgLayout == null) {
        break missingId;
      }

      id = R.id.clearImgCacheLayout;
      LinearLayout clearImgCacheLayout = ViewBindings.findChildViewById(rootView, id);
      if (clearImgCacheLayout == null) {
        break missingId;
      }

      id = R.id.darkLayout;
      LinearLayout darkLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkLayout == null) {
        break missingId;
      }

      id = R.id.darkStatusTv;
      TextView darkStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (darkStatusTv == null) {
        break missingId;
      }

      id = R.id.errorLogLayout;
      LinearLayout errorLogLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLogLayout == null) {
        break missingId;
      }

      id = R.id.fontSizeLayout;
      LinearLayout fontSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeLayout == null) {
        break missingId;
      }

      id = R.id.imageCacheTv;
      TextView imageCacheTv = ViewBindings.findChildViewById(rootView, id);
      if (imageCacheTv == null) {
        break missingId;
      }

      id = R.id.languageLayout;
      LinearLayout languageLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      id = R.id.loginOutTv;
      TextView loginOutTv = ViewBindings.findChildViewById(rootView, id);
      if (loginOutTv == null) {
        break missingId;
      }

      id = R.id.moduleLayout;
      LinearLayout moduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (moduleLayout == null) {
        break missingId;
      }

      id = R.id.msgBackupLayout;
      LinearLayout msgBackupLayout = ViewBindings.findChildViewById(rootView, id);
      if (msgBackupLayout == null) {
        break missingId;
      }

      id = R.id.msgRecoveryLayout;
      LinearLayout msgRecoveryLayout = ViewBindings.findChildViewById(rootView, id);
      if (msgRecoveryLayout == null) {
        break missingId;
      }

      id = R.id.newVersionIv;
      AppCompatImageView newVersionIv = ViewBindings.findChildViewById(rootView, id);
      if (newVersionIv == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.stealthSwitch;
      SwitchView stealthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (stealthSwitch == null) {
        break missingId;
      }

      id = R.id.thirdShareLayout;
      LinearLayout thirdShareLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdShareLayout == null) {
        break missingId;
      }

      id = R.id.updatePwdLayout;
      LinearLayout updatePwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (updatePwdLayout == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups have succeeded. The root cast throws
      // ClassCastException if the tree's root is not a LinearLayout.
      return new ActSettingLayoutBinding((LinearLayout) rootView, aboutLayout, chatBgLayout,
          clearChatMsgLayout, clearImgCacheLayout, darkLayout, darkStatusTv, errorLogLayout,
          fontSizeLayout, imageCacheTv, languageLayout, loginOutTv, moduleLayout, msgBackupLayout,
          msgRecoveryLayout, newVersionIv, refreshLayout, stealthSwitch, thirdShareLayout,
          updatePwdLayout);
    }
    // Runs only after a break, never after the return above. getResourceName turns the numeric id
    // into its "package:type/entry" form so that the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

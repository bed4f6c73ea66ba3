/*
 * Declares the typed view fields for the chat screen as a data-binding class, leaving the binding
 * logic to a concrete subclass. The static inflate and bind methods route through the data binding
 * library, which picks the concrete class for this layout and fills these fields. The overloads
 * without a component pass the library's default component. Two fields are bindings of included
 * layouts rather than plain views.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.ui.components.ContactEditText;
import com.chat.base.views.blurview.ShapeBlurView;
import com.chat.uikit.R;
import com.effective.android.panel.view.PanelSwitchLayout;
import com.effective.android.panel.view.content.RelativeContentContainer;
import com.effective.android.panel.view.panel.PanelContainer;
import com.effective.android.panel.view.panel.PanelView;

/**
 * Abstract so the library can supply the implementation; callers obtain instances only through
 * inflate or bind.
 */
public abstract class ActChatLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ShapeBlurView blurView;

  @NonNull
  public final LinearLayout bottomView;

  @NonNull
  public final LinearLayout chatInputRow;

  @NonNull
  public final FrameLayout chatTopLayout;

  /**
   * A nested binding for an included layout, so its children are reached through this object
   * rather than directly.
   */
  @NonNull
  public final ChatUnreadLayoutBinding chatUnreadLayout;

  @NonNull
  public final LinearLayout chatView;

  @NonNull
  public final RelativeContentContainer contentView;

  @NonNull
  public final ContactEditText editText;

  @NonNull
  public final AppCompatImageView emojiIv;

  @NonNull
  public final View emotionView;

  @NonNull
  public final AppCompatImageView flameIV;

  @NonNull
  public final FrameLayout followScrollView;

  @NonNull
  public final TextView hitTv;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final AppCompatImageView markdownIv;

  @NonNull
  public final AppCompatImageView menuIv;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final LinearLayout menuView;

  @NonNull
  public final PanelContainer panelContainer;

  @NonNull
  public final PanelView panelEmotion;

  @NonNull
  public final PanelSwitchLayout panelSwitchLayout;

  @NonNull
  public final FrameLayout panelView;

  @NonNull
  public final LinearLayout pinnedLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout recyclerViewContentLayout;

  @NonNull
  public final RelativeLayout recyclerViewLayout;

  /**
   * A public field that shadows nothing in the base class; it is the layout's outermost
   * LinearLayout, which the subclass takes from slot 0.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView sendIV;

  @NonNull
  public final TextView timeTv;

  @NonNull
  public final RecyclerView toolbarRecyclerView;

  /**
   * A nested binding for the included title layout, built from the included root view.
   */
  @NonNull
  public final ChatTitleLayoutBinding topLayout;

  @NonNull
  public final TextView voiceCancelZone;

  @NonNull
  public final LinearLayout voiceHoldHintLayout;

  @NonNull
  public final TextView voiceRecordTimer;

  @NonNull
  public final AppCompatImageView voiceToggleIv;

  /**
   * Receives every view already resolved by the subclass. The base constructor takes the root and
   * the number of observable local fields. Each field is final, so these assignments are the only
   * place the references are set.
   */
  protected ActChatLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeBlurView blurView, LinearLayout bottomView, LinearLayout chatInputRow,
      FrameLayout chatTopLayout, ChatUnreadLayoutBinding chatUnreadLayout, LinearLayout chatView,
      RelativeContentContainer contentView, ContactEditText editText,
      AppCompatImageView emojiIv, View emotionView, AppCompatImageView flameIV,
      FrameLayout followScrollView, TextView hitTv, AppCompatImageView imageView,
      AppCompatImageView markdownIv, AppCompatImageView menuIv, LinearLayout menuLayout,
      LinearLayout menuView, PanelContainer panelContainer, PanelView panelEmotion,
      PanelSwitchLayout panelSwitchLayout, FrameLayout panelView, LinearLayout pinnedLayout,
      RecyclerView recyclerView, FrameLayout recyclerViewContentLayout,
      RelativeLayout recyclerViewLayout, LinearLayout rootView, AppCompatImageView sendIV,
      TextView timeTv, RecyclerView toolbarRecyclerView, ChatTitleLayoutBinding topLayout,
      TextView voiceCancelZone, LinearLayout voiceHoldHintLayout, TextView voiceRecordTimer,
      AppCompatImageView voiceToggleIv) {
    // Must come first; it registers the root and component with the library before any field is
    // stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.blurView = blurView;
    this.bottomView = bottomView;
    this.chatInputRow = chatInputRow;
    this.chatTopLayout = chatTopLayout;
    this.chatUnreadLayout = chatUnreadLayout;
    this.chatView = chatView;
    this.contentView = contentView;
    this.editText = editText;
    this.emojiIv = emojiIv;
    this.emotionView = emotionView;
    this.flameIV = flameIV;
    this.followScrollView = followScrollView;
    this.hitTv = hitTv;
    this.imageView = imageView;
    this.markdownIv = markdownIv;
    this.menuIv = menuIv;
    this.menuLayout = menuLayout;
    this.menuView = menuView;
    this.panelContainer = panelContainer;
    this.panelEmotion = panelEmotion;
    this.panelSwitchLayout = panelSwitchLayout;
    this.panelView = panelView;
    this.pinnedLayout = pinnedLayout;
    this.recyclerView = recyclerView;
    this.recyclerViewContentLayout = recyclerViewContentLayout;
    this.recyclerViewLayout = recyclerViewLayout;
    this.rootView = rootView;
    this.sendIV = sendIV;
    this.timeTv = timeTv;
    this.toolbarRecyclerView = toolbarRecyclerView;
    this.topLayout = topLayout;
    this.voiceCancelZone = voiceCancelZone;
    this.voiceHoldHintLayout = voiceHoldHintLayout;
    this.voiceRecordTimer = voiceRecordTimer;
    this.voiceToggleIv = voiceToggleIv;
  }

  @NonNull
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The default component is whatever DataBindingUtil currently holds globally, which may be
    // null.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  @SuppressWarnings("unchecked")
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Here the data binding library does the attaching, unlike a plain inflate call.
    return ViewDataBinding.<ActChatLayoutBinding>inflateInternal(inflater, R.layout.act_chat_layout, parent, attachToParent, component);
  }

  @NonNull
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component; inflation is unattached, with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  @SuppressWarnings("unchecked")
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root's layout parameters are not applied against any
    // container.
    return ViewDataBinding.<ActChatLayoutBinding>inflateInternal(inflater, R.layout.act_chat_layout, null, false, component);
  }

  @NonNull
  public static ActChatLayoutBinding bind(@NonNull View view) {
    // Binds an already inflated view, for example one produced by an activity's setContentView.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @SuppressWarnings("unchecked")
  public static ActChatLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The library resolves act_chat_layout to its concrete binding class and instantiates it for
    // the view. The result is cast to this abstract type, so any concrete binding for this layout
    // must extend it.
    return (ActChatLayoutBinding)bind(component, view, R.layout.act_chat_layout);
  }
}

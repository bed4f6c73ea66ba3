/*
 * WKChatBaseProvider casts a cell's context to this before saving media.
 */
package com.chat.base.msg;

import android.app.Activity;

/**
 * 聊天页上下文，由聊天 Activity 实现。
 */
public interface IConversationContext {
    Activity getChatActivity();
}

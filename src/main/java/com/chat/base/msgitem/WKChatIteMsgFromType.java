package com.chat.base.msgitem;

/** 消息方向：自己发出 / 收到 */
public enum WKChatIteMsgFromType {
    SEND, RECEIVED
}

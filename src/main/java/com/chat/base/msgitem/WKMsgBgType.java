package com.chat.base.msgitem;

/** 气泡在同一发送者连续消息中的位置：单条 / 首条 / 中间 / 末条 */
public enum WKMsgBgType {
    SINGLE, TOP, CENTER, BOTTOM
}

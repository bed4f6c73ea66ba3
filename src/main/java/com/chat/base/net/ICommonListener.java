package com.chat.base.net;

/**
 * 通用 (code, msg) 回调，200 表示成功。
 */
public interface ICommonListener {
    void onResult(int code, String msg);
}

/*
 * WKBaseModel.request calls these on the main thread; failure code -1 means a non-HTTP error.
 */
package com.chat.base.net;

public interface IRequestResultListener<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}

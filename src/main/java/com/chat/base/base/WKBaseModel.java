package com.chat.base.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.RetrofitUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * 模型基类：创建 Retrofit 服务，并在主线程回调请求结果。
 */
public class WKBaseModel {

    protected <T> T createService(Class<T> service) {
        return RetrofitUtils.getInstance().getRetrofit().create(service);
    }

    protected <T> void request(Observable<T> observable, IRequestResultListener<T> listener) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T t) {
                        if (listener != null) listener.onSuccess(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener == null) return;
                        if (e instanceof HttpException) {
                            HttpException he = (HttpException) e;
                            listener.onFail(he.code(), httpErrorMsg(he));
                        } else {
                            listener.onFail(-1, e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /** 错误体 {"msg": "..."} 的 msg，否则 HTTP 状态描述 */
    private static String httpErrorMsg(HttpException e) {
        try {
            retrofit2.Response<?> response = e.response();
            ResponseBody body = response != null ? response.errorBody() : null;
            if (body != null) {
                JSONObject json = JSON.parseObject(body.string());
                String msg = json != null ? json.getString("msg") : null;
                if (!TextUtils.isEmpty(msg)) return msg;
            }
        } catch (Exception ignore) {
        }
        return TextUtils.isEmpty(e.message()) ? e.getMessage() : e.message();
    }
}

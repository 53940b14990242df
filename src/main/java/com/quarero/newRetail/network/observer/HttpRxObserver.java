/*
 * Adapts RxJava's Observer to two callbacks: each value goes to onSuccess, and any error reaches
 * onFail as a CommonException. With showLoading, the dialog opens on subscribe and closes on the
 * terminal event, onError or onComplete, and Rx sends only one of those.
 */
package com.quarero.newRetail.network.observer;

import com.quarero.app.common.base.BaseRxActivity;
import com.quarero.app.common.network.exception.CommonException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Ends a Retrofit call in onSuccess or onFail; with showLoading the screen's loading dialog shows
 * while the call runs. The tag names the call in the log.
 */
public abstract class HttpRxObserver<T> implements Observer<T> {
    private final BaseRxActivity activity;
    private final String tag;
    private final boolean showLoading;

    public HttpRxObserver(BaseRxActivity activity, String tag, boolean showLoading) {
        this.activity = activity;
        this.tag = tag;
        this.showLoading = showLoading;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading) {
            activity.showProgressDialog();
        }
    }

    @Override
    public void onNext(T t) {
        // Runs for every emitted value. The dialog stays open until onComplete.
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        timber.log.Timber.tag(tag).w(e);
        if (showLoading) {
            activity.dismissProgressDialog();
        }
        // Any other error is wrapped with code 0 and the text 请求失败 ("request failed"), and the
        // original error is passed in as well.
        onFail(e instanceof CommonException ? (CommonException) e : new CommonException(0, "请求失败", e));
    }

    @Override
    public void onComplete() {
        if (showLoading) {
            activity.dismissProgressDialog();
        }
    }

    protected abstract void onSuccess(T response);

    protected abstract void onFail(CommonException e);
}

/*
 * Used as an onErrorResumeNext function, so that every failure reaches subscribers and
 * RetryWhenNetworkException as a CommonException.
 */
package com.quarero.app.common.network.func;

import com.quarero.app.common.network.exception.CommonException;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import retrofit2.HttpException;

/**
 * Turns whatever a request fails with into a CommonException.
 */
public class ExceptionFunc<T> implements Function<Throwable, ObservableSource<T>> {
    @Override
    public ObservableSource<T> apply(Throwable e) {
        if (e instanceof HttpException) {
            // The server answered, so its status is kept as the code.
            return Observable.error(new CommonException(((HttpException) e).code(), "服务器异常,请稍后再试!", e));
        }
        if (e instanceof IOException) {
            return Observable.error(new CommonException(0, "网络连接失败,请检查网络!", e));
        }
        // Any other failure, such as a conversion error, gets code 0 and a parse-failure text, and
        // has no IOException cause, so it is never retried.
        return Observable.error(new CommonException(0, "数据解析失败", e));
    }
}

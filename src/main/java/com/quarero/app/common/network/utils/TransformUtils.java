/*
 * Supplies a transformer for compose(), so that each request chain switches threads the same way.
 */
package com.quarero.app.common.network.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the io threads; their answers come to the main thread.
 */
public class TransformUtils {
    public static <T> ObservableTransformer<T, T> ioToMain() {
        // subscribeOn puts the subscription, and so the request, on io; observeOn moves only the
        // later emissions to the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

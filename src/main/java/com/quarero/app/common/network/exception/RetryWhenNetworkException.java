/*
 * Works as a retryWhen handler: each upstream error is paired with an attempt number. A
 * CommonException whose cause is an IOException waits one second and then resubscribes, until
 * count retries are used up.
 */
package com.quarero.app.common.network.exception;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Tries a request again, up to count times, one second apart, when it failed for want of an
 * answer; any other failure goes on at once.
 */
public class RetryWhenNetworkException implements Function<Observable<Throwable>, ObservableSource<?>> {
    private final int count;

    public RetryWhenNetworkException(int count) {
        this.count = count;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        // range yields count + 1 numbers so that the error after the last retry still gets paired
        // and thrown; with count 2, attempts 1 and 2 retry and attempt 3 rethrows.
        return errors.zipWith(Observable.range(1, count + 1), (e, attempt) -> {
            boolean network = e instanceof CommonException && ((CommonException) e).isNetworkError();
            if (!network || attempt > count) {
                // Throwing inside the zipper ends the stream with that error, and retryWhen passes
                // it downstream. Any other Throwable is wrapped first, since the lambda may only
                // throw Exception.
                throw e instanceof Exception ? (Exception) e : new Exception(e);
            }
            return attempt;
        }).flatMap(attempt -> Observable.timer(1, TimeUnit.SECONDS));
    }
}

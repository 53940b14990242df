/*
 * Pairs each tag given to add with its Disposable; remove and cancel look it up by that same tag.
 */
package com.quarero.app.common.network.utils;

import io.reactivex.disposables.Disposable;

/** Keeps subscriptions under a caller's key, so that they can be dropped or disposed later. */
public interface RxActionManager<T> {
    void add(T tag, Disposable disposable);

    void remove(T tag);

    void cancel(T tag);
}

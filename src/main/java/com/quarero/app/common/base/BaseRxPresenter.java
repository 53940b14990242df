/*
 * Holds one view and the BaseRxActivity that created it, both fixed at construction; subclasses
 * use mActivity directly and reach the view through getView.
 */
package com.quarero.app.common.base;

/**
 * A presenter bound to one view and the screen that created it.
 */
public class BaseRxPresenter<V> {
    protected final BaseRxActivity mActivity;
    private final V mView;

    public BaseRxPresenter(V view, BaseRxActivity activity) {
        this.mView = view;
        this.mActivity = activity;
    }

    public V getView() {
        return mView;
    }
}

/*
 * Keeps one process-wide map from a caller-chosen key to an RxJava Disposable, so work started
 * under a key can later be disposed or checked through that key. add replaces any earlier entry
 * for the same key without disposing it; remove only drops the entry, while cancel disposes it
 * first and then drops it.
 */
package com.quarero.app.common.network.utils;

import android.annotation.TargetApi;
import android.os.Build;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ConcurrentHashMap;

public class RxActionManagerImpl implements RxActionManager<Object> {
    private ConcurrentHashMap<Object,Disposable> mMaps = new ConcurrentHashMap<>();

    public static RxActionManagerImpl getInstance(){
        return SingleModeHolder.instance;
    }
    private static class SingleModeHolder{
        private static final RxActionManagerImpl instance = new RxActionManagerImpl();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private RxActionManagerImpl() {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void add(Object arg,Disposable disposable) {
        mMaps.put(arg,disposable);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void remove(Object arg) {
        if(mMaps.isEmpty()) return;
        mMaps.remove(arg);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void cancel(Object arg) {
        if(mMaps.isEmpty()) return;
        if(mMaps.get(arg) == null) return;
        if(!mMaps.get(arg).isDisposed()){
            mMaps.get(arg).dispose();
        }
        mMaps.remove(arg);
    }

    public boolean isDisposed(Object o){
        // A key with no entry counts as disposed, so a cancelled or never-added key returns true.
        return mMaps.isEmpty() ? true : mMaps.get(o) == null ? true : mMaps.get(o).isDisposed();
    }
}

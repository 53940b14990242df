/*
 * Base FragmentActivity that registers each screen with AppManager, inflates its layout, binds
 * views, creates its presenter and status bar, then hands over to onInit. It implements the
 * ILoading progress calls by sending show and dismiss messages to the screen's own
 * ProgressDialogHandler. On destroy it unregisters the screen, dismisses any dialog and releases
 * the status bar before the framework teardown.
 */
package com.quarero.app.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;
import com.quarero.app.common.R;
import com.quarero.app.common.listener.ILoading;
import com.quarero.app.common.listener.ProgressCancelListener;
import com.quarero.app.common.utils.AppManager;
import com.quarero.app.common.utils.ProgressDialogHandler;

import butterknife.ButterKnife;

/**
 * Base for the screens with a presenter. The order in onCreate matters: the content view, then
 * the ButterKnife views, then the presenter, then the status bar (which reads bound views), and
 * last onInit. The views are not unbound: the screens use them in onDestroy after super.onDestroy().
 */
public abstract class BaseRxActivity<P extends BaseRxPresenter> extends FragmentActivity
        implements BaseView, ProgressCancelListener, ILoading {
    protected P mPresenter;
    protected Context mContext;
    protected ImmersionBar mImmersionBar;
    protected ProgressDialogHandler mProgressDialogHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any other setup step and removed again in onDestroy.
        AppManager.getInstance().addActivity(this);
        mContext = this;
        setContentView(getLayoutResource());
        ButterKnife.bind(this);
        // Created before bindPresenter and onInit, so a presenter or onInit can already show a
        // progress dialog.
        mProgressDialogHandler = new ProgressDialogHandler(this, this, false);
        // Runs after ButterKnife.bind, so the presenter is created once the views are bound.
        mPresenter = bindPresenter();
        initImmersionBar();
        onInit(savedInstanceState);
    }

    /**
     * Subclasses may override this; onDestroy copes with mImmersionBar being left null.
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // SOFT_INPUT_ADJUST_PAN pans the window to keep the focused field above the keyboard
        // instead of resizing the layout.
        mImmersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN).init();
    }

    protected abstract int getLayoutResource();

    protected abstract P bindPresenter();

    protected abstract void onInit(Bundle savedInstanceState);

    @Override
    public void showProgressDialog(int key, String msg) {
        // The key and message are stored first, then a show message is queued, so the dialog
        // appears when the handler processes it, not during this call.
        mProgressDialogHandler.setShowMessage(key, msg);
        mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
    }

    @Override
    public void showProgressDialog(String msg) {
        // Key 0 is used whenever no key is given.
        showProgressDialog(0, msg);
    }

    @Override
    public void showProgressDialog() {
        // Falls back to the data_loading string.
        showProgressDialog(getString(R.string.data_loading));
    }

    @Override
    public void showProgressDialogNoCharacter() {
        // Behaves exactly like showProgressDialog(), so the default text is still shown.
        showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
    }

    @Override
    public void onCancelProgress() {
    }

    @Override
    protected void onDestroy() {
        // Unregisters the screen, queues a dismiss and releases the status bar, all before
        // super.onDestroy().
        AppManager.getInstance().finishActivity(this);
        // Only queues the dismiss; the handler processes it after this method returns.
        dismissProgressDialog();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Progress dialog contract implemented by BaseRxActivity, which routes every show variant to
 * showProgressDialog(int, String).
 */
package com.quarero.app.common.listener;

public interface ILoading {
    void showProgressDialog(int key, String msg);

    void showProgressDialog(String msg);

    void showProgressDialog();

    void showProgressDialogNoCharacter();

    void dismissProgressDialog();
}

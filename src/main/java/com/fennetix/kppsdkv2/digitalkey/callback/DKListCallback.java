/*
 * Four abstract results. The DK id list and the DK list each end in success with an ArrayList of
 * strings, or in failure with a KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;

/** The app's answers to the DK id list and DK list downloads. */
public abstract class DKListCallback {
    public abstract void onGetDkIdListSuccess(ArrayList<String> dkIds);

    public abstract void onGetDkIdListFailure(KPPException e);

    public abstract void onGetDkListSuccess(ArrayList<String> dks);

    public abstract void onGetDkListFailure(KPPException e);
}

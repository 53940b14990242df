/*
 * Answers to the instruction download and upload. The download gives a map from string keys to
 * instruction lists, the upload gives the VIN on success, and each has its own KPPException
 * failure.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;
import java.util.HashMap;

public interface PreInstructionCallback {
    void onGetPreInstructionListSuccess(HashMap<String, ArrayList<String>> instructions);

    void onGetPreInstructionListFailure(KPPException e);

    void onUploadInstructionListSuccess(String vin);

    void onUploadInstructionListFailure(KPPException e);
}

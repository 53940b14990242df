/*
 * App side of pre-instructions for a VIN. It fetches the list and uploads responses, both answered
 * through PreInstructionCallback, and has success and failure signals for forwarding an
 * instruction.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.List;

public interface PreInstructionInterface {
    void getInstructionList(String vin, PreInstructionCallback callback);

    void uploadInstructionResponseList(String vin, List<String> responses, PreInstructionCallback callback);

    void forwardInstructionSuccess();

    void forwardInstructionFailure(KPPException e);
}

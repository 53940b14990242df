/*
 * Outcome of a disconnect: success, or Failure with a KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface DisconnectCallback {
    void success();

    void Failure(KPPException e);
}

/*
 * Callers cast the value for their call; operateCar casts car replies to byte[].
 */
package com.quarero.newRetail.blue.interfaces;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

/** An SDK result with a value: a key id, or the car's answer bytes. */
public interface BlueBackValueListener {
    void onSuccess(Object value);

    void onFailure(KPPException e);
}

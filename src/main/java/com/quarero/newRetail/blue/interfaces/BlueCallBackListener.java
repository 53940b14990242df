/*
 * Used by the GET and POST helpers alike; callers parse the body themselves.
 */
package com.quarero.newRetail.blue.interfaces;

/** The reply body of a digital-key server request, or the text of its failure. */
public interface BlueCallBackListener {
    void onFailure(String error);

    void onSuccess(String response);
}

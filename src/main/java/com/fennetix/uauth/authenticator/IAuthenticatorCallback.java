/*
 * Single-method callback that hands the caller a non-null result of type T.
 */
package com.fennetix.uauth.authenticator;

import android.support.annotation.NonNull;

/** Receives the result of a UAuth operation. */
public interface IAuthenticatorCallback<T> {
    void onResult(@NonNull T result);
}

/*
 * Declares no methods and serves only as a type.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

public interface KPPDestroyCallback {
}

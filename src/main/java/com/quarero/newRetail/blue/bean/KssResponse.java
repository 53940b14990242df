/*
 * Holds the key server's certificate chain, one string per certificate, in the reply's data field.
 */
package com.quarero.newRetail.blue.bean;

import java.util.List;

/** The key server's certificate chain, leaf first, each Base64 DER. */
public class KssResponse extends BaseResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}

/*
 * Holds a parsed reply whose data field lists pending instruction payloads, one string each.
 */
package com.quarero.newRetail.blue.bean;

import java.util.List;

/** Pending instruction payloads for a vehicle. */
public class ResultSyncResponse extends BaseResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}

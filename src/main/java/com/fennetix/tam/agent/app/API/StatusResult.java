/*
 * Final outcome of an OTA session: SUCCESS or OTA_ERROR.
 */
package com.fennetix.tam.agent.app.API;

public enum StatusResult {
    SUCCESS,
    OTA_ERROR
}

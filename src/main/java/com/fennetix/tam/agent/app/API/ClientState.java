/*
 * The steps an OTA session reports, from contacting the TSM to finished or errored.
 */
package com.fennetix.tam.agent.app.API;

public enum ClientState {
    OTA_CONNECTING_TSM,
    OTA_FINISHED_PROVISIONING,
    OTA_ERROR,
    OTA_NETWORK_ERROR
}

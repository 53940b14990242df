/*
 * The outer class has no fields. Only its DataBean carries a value, the versionNumber text.
 */
package com.quarero.newRetail.model;

/** The version record's reply; the app reads its data. */
public class VersionInfoResponse {
    public static class DataBean {
        private String versionNumber;

        public String getVersionNumber() {
            return versionNumber;
        }
    }
}

// Stand-in for com.amap.api.location.AMapLocationClientOption of the unserved AMap location SDK:
// how the location client reports.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Any provider: satellites, network or passive, whichever fix is newest. */
        Hight_Accuracy
    }

    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean needAddress = true;

    /** Hight_Accuracy, the only mode, is how the client always works. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        // The mode is ignored in this stub, and its enum also leaves out AMap's Battery_Saving and
        // Device_Sensors modes.
        return this;
    }

    /** Report one fix, then stop. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    /** Report one fix, the newest there is, then stop. */
    public AMapLocationClientOption setOnceLocationLatest(boolean onceLatest) {
        onceLocationLatest = onceLatest;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        needAddress = need;
        return this;
    }

    boolean isOnce() {
        return onceLocation || onceLocationLatest;
    }

    boolean isNeedAddress() {
        return needAddress;
    }
}

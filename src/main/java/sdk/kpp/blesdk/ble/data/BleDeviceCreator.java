/*
 * Parcelable.Creator for BleDevice: each parcel is read back by BleDevice's Parcel constructor,
 * and newArray gives an all-null array of the requested size.
 */
package sdk.kpp.blesdk.ble.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennetix.ble_sdk.ble.data.BleDevice;

/** Rebuilds a BleDevice from a Parcel. */
public class BleDeviceCreator implements Parcelable.Creator<BleDevice> {
    @Override
    public BleDevice createFromParcel(Parcel in) {
        return new BleDevice(in);
    }

    @Override
    public BleDevice[] newArray(int size) {
        return new BleDevice[size];
    }
}

/*
 * Parcelable creator that rebuilds BleDevice objects from a Parcel and allocates BleDevice arrays.
 * It is declared with the raw Creator type.
 */
package ble.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennetix.ble_sdk.ble.data.BleDevice;

public final class BleDeviceCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel in) {
        return new BleDevice(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new BleDevice[size];
    }
}

/*
 * Holds one BLE scan result: the BluetoothDevice, its raw scan record, signal strength and
 * timestamp. Callers can also set a tag and a cached name on it. It is Parcelable, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.fennetix.ble_sdk.ble.data;

import ble.state.BleDeviceCreator;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：设备
 */
public class BleDevice implements Parcelable {

    public BluetoothDevice device;
    public byte[] scanRecord;
    public int rssi;
    public long timestamp;
    public String tag;
    public String cachedName = null;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp){
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    /**
     * 获取原生Ble设备对象
     * @return BluetoothDevice
     */
    public BluetoothDevice getDevice(){
        return device;
    }

    /**
     * Returns an empty string when no device is held; getMacAddress returns null in that case
     * instead.
     */
    public String getAddress(){
        String address = "";
        if(device!= null) {
            address = device.getAddress();
        }
        return address;
    }

    public String getMacAddress(){
        String mac = null;
        if(device!= null) {
            mac = device.getAddress();
        }
        return mac;
    }

    /**
     * A name set through setCachedName is returned first. Otherwise the first call with a device
     * stores the device name in cachedName, and later calls reuse it. If that name was null, the
     * device is asked again on each call.
     */
    public String getName(){
        if(cachedName != null) return cachedName;
        String name = null;
        if(device!= null){
            cachedName = device.getName();
            name = device.getName();
        }
        return name;
    }

    public int getRssi(){
        return rssi;
    }

    public byte[] getScanRecord(){
        return scanRecord;
    }


    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord);
        dest.writeInt(rssi);
        dest.writeLong(timestamp);
    }


    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public static final Creator<BleDevice> CREATOR = new BleDeviceCreator();

    /**
     * Must read the fields in exactly the order writeToParcel wrote them, or each value lands in
     * the wrong field.
     */
    public BleDevice(Parcel in){
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        scanRecord = in.createByteArray();
        rssi = in.readInt();
        timestamp = in.readLong();
    }

}

/*
 * Rebuilt from a Parcel by reading vin, data and vehicleCode as strings in that order, and written
 * back in the same order. The three fields are final, so an object never changes after it is read.
 * A new field must be added at the same position in both methods.
 */
package com.fennetix.kppsdkv2.digitalkey.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.kpp.parcel.CalibrationDataCreator;

/** One car's calibration data as the key server gives it (vin, data, vehicle code), parcelled between app and service. */
public class CalibrationData implements Parcelable {
    /**
     * A raw Creator from CalibrationDataCreator; Android looks it up by this exact static field
     * name.
     */
    public static final Parcelable.Creator CREATOR = new CalibrationDataCreator();

    public final String vin;
    public final String data;
    public final String vehicleCode;

    public CalibrationData(Parcel in) {
        vin = in.readString();
        data = in.readString();
        vehicleCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same order as the Parcel constructor reads.
        dest.writeString(vin);
        dest.writeString(data);
        dest.writeString(vehicleCode);
    }
}

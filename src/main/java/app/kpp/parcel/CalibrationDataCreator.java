/*
 * Rebuilds CalibrationData objects from a Parcel for Android's Parcelable machinery:
 * createFromParcel hands the parcel to CalibrationData's constructor, and newArray allocates a
 * typed array of the requested size.
 */
package app.kpp.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennetix.kppsdkv2.digitalkey.entity.CalibrationData;

public final class CalibrationDataCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public Object createFromParcel(Parcel parcel) {
        return new CalibrationData(parcel);
    }

    @Override // android.os.Parcelable.Creator
    public Object[] newArray(int i) {
        return new CalibrationData[i];
    }
}

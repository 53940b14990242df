/*
 * Parcelable creator that rebuilds RemoteAuthenticatorType objects from a Parcel and makes arrays
 * of that type, so they can be unpacked after IPC.
 */
package app.auth.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennetix.uauth.RemoteAuthenticatorType;

public final class RemoteAuthenticatorTypeCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(final Parcel in) {
        return new RemoteAuthenticatorType(in);
    }

    @Override
    public Object[] newArray(final int size) {
        return new RemoteAuthenticatorType[size];
    }
}

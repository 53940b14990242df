/*
 * Carries an authenticator type across a Parcel as a single int, its enum ordinal, so
 * writeToParcel and the Parcel constructor must read and write the same one value.
 */
package com.fennetix.uauth;

import app.auth.remote.RemoteAuthenticatorTypeCreator;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteAuthenticatorType implements Parcelable {
	/**
	 * Authenticator types
	 */
	public final UAuthApi.AuthenticatorType authenticatorType;

	public RemoteAuthenticatorType(UAuthApi.AuthenticatorType authenticatorType) {
		this.authenticatorType = authenticatorType;
	}

	public UAuthApi.AuthenticatorType getAuthenticatorType() {
		return authenticatorType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg) {
		out.writeInt(authenticatorType.ordinal());
	}

	public RemoteAuthenticatorType(Parcel in) {
		// Maps the ordinal back by index, so FINGERPRINT travels as 1; reordering the enum changes
		// what both sides decode.
		authenticatorType = UAuthApi.AuthenticatorType.values()[in.readInt()];
	}

	public static final Parcelable.Creator<RemoteAuthenticatorType> CREATOR = new RemoteAuthenticatorTypeCreator();
}

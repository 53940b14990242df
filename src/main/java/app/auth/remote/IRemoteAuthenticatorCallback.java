package app.auth.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A callback interface for Binder.
 */
public interface IRemoteAuthenticatorCallback extends IInterface {
    /**
     * Callback function to return result
     * @param errorCode The error code in the result
     * @param serializedParam Parameter that would be return in a String,
     *                        used for getting result from an Authentication
     * @param errorMessage An error message
     */
    public void onComplete(int errorCode, java.lang.String serializedParam,
                           java.lang.String errorMessage) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder
            implements IRemoteAuthenticatorCallback {
        /**
         * Must be identical in the Stub and in every Proxy peer; it is written as the interface
         * token and checked by enforceInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.fennetix.uauth.RemoteAuthenticatorCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fennetix.uauth.RemoteAuthenticatorCallback interface,
         * generating a proxy if needed.
         */
        public static IRemoteAuthenticatorCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process binder returns the local Stub, so calls skip parceling; only a remote
            // binder gets wrapped in a Proxy.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteAuthenticatorCallback))) {
                return ((IRemoteAuthenticatorCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers interface queries with DESCRIPTOR, so a caller can check which
                    // interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onComplete: {
                    // Rejects a transaction whose interface token does not match DESCRIPTOR by
                    // throwing SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode;
                    // Fields are read in the exact order the Proxy writes them: an int, then two
                    // strings. Reordering either side corrupts the call.
                    errorCode = data.readInt();
                    java.lang.String serializedParam;
                    serializedParam = data.readString();
                    java.lang.String errorMessage;
                    errorMessage = data.readString();
                    onComplete(errorCode, serializedParam, errorMessage);
                    // Marks success in the reply so the Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION; a new method needs the next offset,
         * used identically on both sides.
         */
        static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IRemoteAuthenticatorCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Callback function to return result
             * @param errorCode The error code in the result
             * @param serializedParam Parameter that would be return in a String,
             *                        used for getting result from an Authentication
             * @param errorMessage An error message
             */
            @Override
            public void onComplete(int errorCode, java.lang.String serializedParam,
                                   java.lang.String errorMessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    _data.writeString(serializedParam);
                    _data.writeString(errorMessage);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

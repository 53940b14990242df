/*
 * Binder IPC contract for reporting whether initialization succeeded, through its single method
 * onInitResult. Stub is the receiving side: a subclass implements onInitResult, and onTransact
 * unpacks incoming parcels and calls it. asInterface turns an IBinder into this interface,
 * returning the local object when it lives in the same process and otherwise a Proxy. The Proxy
 * writes the descriptor and the flag into a parcel and sends it with transact.
 */
package app.auth.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A callback interface for Binder.
 */
public interface IRemoteInitCallback extends IInterface {
    public void onInitResult(boolean isSuccess) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder
            implements IRemoteInitCallback {
        /**
         * Interface token that Proxy writes and enforceInterface checks; the call is rejected if
         * the two sides disagree.
         */
        private static final java.lang.String DESCRIPTOR = "com.fennetix.uauth.RemoteInitCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fennetix.uauth.RemoteInitCallback interface,
         * generating a proxy if needed.
         */
        public static IRemoteInitCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Finds the object only when it was attached under this descriptor in the same
            // process, so in-process calls skip parceling.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemoteInitCallback))) {
                return ((IRemoteInitCallback) iin);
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
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onInitResult: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isSuccess;
                    // Booleans travel as ints: any nonzero value reads as true, matching the 1 or
                    // 0 that Proxy writes.
                    isSuccess = (0 != data.readInt());
                    onInitResult(isSuccess);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Transaction code for onInitResult; Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_onInitResult = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IRemoteInitCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onInitResult(boolean isSuccess) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isSuccess) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_onInitResult, _data, _reply, 0);
                    // Rethrows any exception that the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Binder interface of a key service, with both ends written out by hand. AuthServiceInterface is
 * the service-side stub: it unpacks each transaction and calls the implementation. Proxy is the
 * client side: it writes the same layout and reads the reply. Calls are numbered 0 to 8 from
 * FIRST_CALL_TRANSACTION in declaration order. Every call except finishSign sends the uid first,
 * and each reply carries its fields in a fixed order. Stub and proxy must agree on numbers and
 * order, or replies are read out of step. asInterface gives the local object in the same process
 * and a Proxy otherwise.
 */
package app.keymaster.core.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.soter.soterserver.SoterExportResult;
import com.tencent.soter.soterserver.SoterSessionResult;
import com.tencent.soter.soterserver.SoterSignResult;

/**
 * The SOTER-type key service's binder interface (action com.tencent.soter.soterserver.ITeltenoService):
 * auth keys and the app secure key per uid, held by the service; signing in sessions.
 */
public interface TeltenoService extends IInterface {
    /**
     * Both sides write or check this token. On a mismatch, enforceInterface throws a
     * SecurityException.
     */
    String DESCRIPTOR = "com.tencent.soter.soterserver.ITeltenoService";

    SoterSessionResult initSign(int uid, String name, String challenge) throws RemoteException;

    SoterSignResult finishSign(long session) throws RemoteException;

    int generateAuthKey(int uid, String name) throws RemoteException;

    boolean hasAuthKey(int uid, String name) throws RemoteException;

    SoterExportResult getAuthKey(int uid, String name) throws RemoteException;

    int removeAuthKey(int uid, String name) throws RemoteException;

    SoterExportResult getAppSecureKey(int uid) throws RemoteException;

    int generateAppSecureKey(int uid) throws RemoteException;

    boolean hasAppSecureKey(int uid) throws RemoteException;

    /** The service side (the stub the service extends) and asInterface for the client side. */
    abstract class AuthServiceInterface extends Binder implements TeltenoService {
        public AuthServiceInterface() {
            // attachInterface makes queryLocalInterface return this object within its own process.
            // asInterface relies on that to skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static TeltenoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub is returned and calls are plain Java calls. Across
            // processes a Proxy marshals each call.
            return local instanceof TeltenoService ? (TeltenoService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 0 to 8 go to Binder's default handling, which covers system
            // transactions such as interface queries.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 8) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // finishSign (call 1) is the only call sent without a uid, so only that case skips
            // reading one. Example: hasAuthKey arrives as FIRST_CALL_TRANSACTION + 3 and reads the
            // uid, then the name.
            int uid = code == FIRST_CALL_TRANSACTION + 1 ? 0 : data.readInt();
            // The reply header comes before the result fields. This matches the proxy, which calls
            // readException before reading any field.
            reply.writeNoException();
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    SoterSessionResult session = initSign(uid, data.readString(), data.readString());
                    // Session first, then error code: Proxy.initSign reads them in this order.
                    reply.writeLong(session.session);
                    reply.writeInt(session.errorCode);
                    break;
                case 1:
                    SoterSignResult signed = finishSign(data.readLong());
                    reply.writeInt(signed.errorCode);
                    // Written as a length-prefixed array, which the proxy reads back with
                    // createByteArray.
                    reply.writeByteArray(signed.signature);
                    break;
                case 2:
                    reply.writeInt(generateAuthKey(uid, data.readString()));
                    break;
                case 3:
                    // Booleans travel as 1 or 0, and the proxy treats any non-zero value as true.
                    reply.writeInt(hasAuthKey(uid, data.readString()) ? 1 : 0);
                    break;
                case 4:
                    write(reply, getAuthKey(uid, data.readString()));
                    break;
                case 5:
                    reply.writeInt(removeAuthKey(uid, data.readString()));
                    break;
                case 6:
                    write(reply, getAppSecureKey(uid));
                    break;
                case 7:
                    reply.writeInt(generateAppSecureKey(uid));
                    break;
                // Only call 8 can reach this branch, because codes outside the range returned
                // earlier.
                default:
                    reply.writeInt(hasAppSecureKey(uid) ? 1 : 0);
                    break;
            }
            return true;
        }

        /**
         * Reply layout shared by calls 4 and 6: error code, then the key bytes.
         */
        private static void write(Parcel reply, SoterExportResult exported) {
            reply.writeInt(exported.errorCode);
            reply.writeByteArray(exported.keyData);
        }
    }

    /** The client side of a service in another process. */
    final class Proxy implements TeltenoService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /** Sends call n (0-8) with uid (except finishSign) and its arguments; the reply to read. */
        private Parcel call(int n, Integer uid, Object... args) throws RemoteException {
            // Both parcels come from the pool. data is recycled here in finally; reply is
            // returned, and each caller recycles it after reading.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // A null uid stands for finishSign; every other call writes its uid as an int.
                if (uid != null) {
                    data.writeInt(uid);
                }
                for (Object arg : args) {
                    // Only two argument kinds are handled. A Long (the session) is written with
                    // writeLong; anything else is cast to String.
                    if (arg instanceof Long) {
                        data.writeLong((Long) arg);
                    } else {
                        data.writeString((String) arg);
                    }
                }
                // Flags 0 make this a synchronous call that blocks until the service replies.
                remote.transact(IBinder.FIRST_CALL_TRANSACTION + n, data, reply, 0);
                // Rethrows an exception recorded in the reply header. Otherwise the parcel is left
                // at the first result field.
                reply.readException();
                return reply;
            } finally {
                data.recycle();
            }
        }

        private static SoterExportResult exported(Parcel reply) {
            SoterExportResult result = new SoterExportResult();
            result.errorCode = reply.readInt();
            // createByteArray returns null when the service wrote a null array.
            result.keyData = reply.createByteArray();
            reply.recycle();
            return result;
        }

        private static int readInt(Parcel reply) {
            int value = reply.readInt();
            reply.recycle();
            return value;
        }

        @Override
        public SoterSessionResult initSign(int uid, String name, String challenge) throws RemoteException {
            // uid is boxed to Integer, so call writes it ahead of the two strings.
            Parcel reply = call(0, uid, name, challenge);
            SoterSessionResult result = new SoterSessionResult();
            result.session = reply.readLong();
            result.errorCode = reply.readInt();
            reply.recycle();
            return result;
        }

        @Override
        public SoterSignResult finishSign(long session) throws RemoteException {
            // The session is boxed to Long, so it is written with writeLong, matching the stub's
            // readLong.
            Parcel reply = call(1, null, session);
            SoterSignResult result = new SoterSignResult();
            result.errorCode = reply.readInt();
            result.signature = reply.createByteArray();
            reply.recycle();
            return result;
        }

        @Override
        public int generateAuthKey(int uid, String name) throws RemoteException {
            return readInt(call(2, uid, name));
        }

        @Override
        public boolean hasAuthKey(int uid, String name) throws RemoteException {
            // Any non-zero reply counts as true.
            return readInt(call(3, uid, name)) != 0;
        }

        @Override
        public SoterExportResult getAuthKey(int uid, String name) throws RemoteException {
            return exported(call(4, uid, name));
        }

        @Override
        public int removeAuthKey(int uid, String name) throws RemoteException {
            return readInt(call(5, uid, name));
        }

        @Override
        public SoterExportResult getAppSecureKey(int uid) throws RemoteException {
            return exported(call(6, uid));
        }

        @Override
        public int generateAppSecureKey(int uid) throws RemoteException {
            return readInt(call(7, uid));
        }

        @Override
        public boolean hasAppSecureKey(int uid) throws RemoteException {
            return readInt(call(8, uid)) != 0;
        }
    }
}

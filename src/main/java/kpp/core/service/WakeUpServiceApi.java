/*
 * Lets callers give the background wake-up service vehicle ids to look for and ids to skip, and
 * the user. Callers can also read its state as an int, connect one id, stop its scan, clear the
 * ids, and hand it a LogSettings that receives its log lines.
 */
package kpp.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import kpp.callback.LogSettings;

/** The background wake-up service's interface: the cars and user to look for, and its scan. */
public interface WakeUpServiceApi extends IInterface {
    void saveVids(String[] vids) throws RemoteException;

    /**
     * Blocked ids are kept in their own list, apart from those saved by saveVids.
     */
    void saveBlockedVids(String[] vids) throws RemoteException;

    void saveUser(String userId, String mobile) throws RemoteException;

    int getState() throws RemoteException;

    void connectDevice(String vid) throws RemoteException;

    void stopScanning() throws RemoteException;

    void clearVids() throws RemoteException;

    void setListener(LogSettings settings) throws RemoteException;

    /** Local side: the service's binder, in process. */
    abstract class Stub extends Binder implements WakeUpServiceApi {
        /**
         * The stub is its own binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Service-side listener that receives the app's pre-instruction answers. It gets the list as a raw
 * Map, fetch and upload failures as a code plus description, and sync success as a single string.
 */
package kpp.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.Map;

public interface InstructionListener extends IInterface {
    /**
     * The raw Map type accepts any key and value types; ForwardInstructionWrapper passes a HashMap
     * of String to ArrayList of String.
     */
    void onGetPreInstructionListSuccess(Map map) throws RemoteException;

    void onGetPreInstructionListFailure(int code, String description) throws RemoteException;

    void onUploadPreInstructionListFailure(int code, String description) throws RemoteException;

    void onSyncInstructionSuccess(String sessionKey) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements InstructionListener {
        /**
         * The stub is its own binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

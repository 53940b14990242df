/*
 * Lets the service reach the app about pre-instructions. It reports sync failures and sync needs
 * with a session key and request strings, and it confirms forwarded instructions. For a vin it
 * either asks for the instruction list or uploads responses; those two answer through an
 * InstructionListener, not a return value.
 */
package app.kpp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

import kpp.core.service.InstructionListener;

/** Remote form of PreInstructionInterface. */
public interface PreInstructionListener extends IInterface {
    void onSyncFailure(int code, String description) throws RemoteException;

    void onNeedSync(String sessionKey, List<String> syncRequest) throws RemoteException;

    void forwardInstructionSuccess() throws RemoteException;

    void getInstructionList(String vin, InstructionListener callback) throws RemoteException;

    void uploadInstructionResponseList(String vin, List<String> responses, InstructionListener callback) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements PreInstructionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Binder form of a log sink that takes one call per line, with a priority, a tag and a message,
 * instead of one method per level. The Stub returns itself from asBinder.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Remote form of LogInterface; priority is an android.util.Log level. */
public interface LogSettings extends IInterface {
    void log(int priority, String tag, String message) throws RemoteException;

    /** Local side: a callback object handed across the bound service, in process. */
    abstract class Stub extends Binder implements LogSettings {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

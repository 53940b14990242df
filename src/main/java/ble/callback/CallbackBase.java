/*
 * Base for operation callbacks, holding the label and handler that operations set before
 * registering them.
 */
package ble.callback;

import android.os.Handler;

public abstract class CallbackBase {

    public String label;
    public Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public String getLabel() {
        return label;
    }
}

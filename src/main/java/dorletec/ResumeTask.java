/*
 * Holds only the CalibrateSendCallback; run reaches callback.manager.connector, so that whole
 * chain must be set by the time the task runs.
 */
package dorletec;

/** After a calibration packet is through, the connector sends the next one. */
public class ResumeTask implements Runnable {
    public final CalibrateSendCallback callback;

    public ResumeTask(CalibrateSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.connector.sendNextCalibration();
    }
}

/*
 * When run, fails the timer's data callback with a KPPException of code 7014001 reporting no
 * response; the request argument is not stored.
 */
package dorletec;

import app.cache.timeout.TimeoutTimer;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public class NoResponseTimeoutTask implements Runnable {
    public final TimeoutTimer timer;


    public NoResponseTimeoutTask(TboxRequest request, TimeoutTimer timeoutTimer) {
        this.timer = timeoutTimer;
    }

    @Override
    public void run() {
        this.timer.dataCallback.onFailure(new KPPException(7014001, "No response form T-box"));
    }
}

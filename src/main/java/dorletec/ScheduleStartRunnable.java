/*
 * Calls proceed with the session token as read when the runnable runs, not when it was created.
 */
package dorletec;

public class ScheduleStartRunnable implements Runnable {
    public final KppCore core;


    public ScheduleStartRunnable(KppCore kppCore) {
        this.core = kppCore;
    }

    @Override
    public void run() {
        this.core.proceed(this.core.session.token);
    }
}

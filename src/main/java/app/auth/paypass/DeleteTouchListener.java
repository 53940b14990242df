/*
 * Gives the delete key of the PIN grid press feedback: while the key is held or dragged it shows
 * ic_pin_del1, and on release it shows ic_pin_del0.
 */
package app.auth.paypass;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennetix.uauth.R;
import com.fennetix.uauth.view.PayPassView;

public class DeleteTouchListener implements View.OnTouchListener {
    public final int key;
    public final PayPassView.ViewHolder holder;

    public DeleteTouchListener(KeyAdapter keyAdapter, int key, PayPassView.ViewHolder holder) {
        this.key = key;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.key == 11) {
            int action = event.getAction();
            // These are MotionEvent codes: 0 is ACTION_DOWN, 1 ACTION_UP and 2 ACTION_MOVE; any
            // other action, such as cancel, leaves the background as it is.
            if (action != 0) {
                if (action != 1) {
                    if (action != 2) {
                        return false;
                    }
                    this.holder.textView.setBackgroundResource(R.mipmap.ic_pin_del1);
                    return false;
                }
                this.holder.textView.setBackgroundResource(R.mipmap.ic_pin_del0);
                return false;
            }
            this.holder.textView.setBackgroundResource(R.mipmap.ic_pin_del1);
        }
        // Returning false in every case leaves the event unconsumed, so the view's click listener
        // still gets the tap.
        return false;
    }
}

/*
 * Handles a click by calling the view's cleanAllTv and then reporting onClear to its
 * mPayClickListener, in that order.
 */
package app.auth.paypass;

import android.view.View;

import com.fennetix.uauth.view.PayPassView;

public class ClearClickListener implements View.OnClickListener {
    public final PayPassView view;

    public ClearClickListener(PayPassView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.cleanAllTv();
        view.mPayClickListener.onClear();
    }
}

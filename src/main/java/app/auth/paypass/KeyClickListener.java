/*
 * Handles a tap on one grid key by editing PayPassView's strPass and the matching mask cell in
 * mTvPass: digit positions append, position 11 removes the last character, and other positions do
 * nothing.
 */
package app.auth.paypass;

import android.view.View;

import com.fennetix.uauth.view.PayPassView;

public class KeyClickListener implements View.OnClickListener {
    public final int position;
    public final KeyAdapter adapter;

    public KeyClickListener(KeyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Positions 0 to 10, except 9, are digit keys; once strPass holds 6 characters, further
        // digits are dropped.
        if (position < 11 && position != 9) {
            if (adapter.view.strPass.length() == 6) {
                return;
            }
            adapter.view.strPass += adapter.view.listNumber.get(position);
            // The new length minus one picks the cell, so the third digit puts a star in
            // mTvPass[2].
            adapter.view.mTvPass[adapter.view.strPass.length() - 1].setText("*");
            if (adapter.view.strPass.length() == 6) {
                adapter.view.mPayClickListener.onPasswordEntered(adapter.view.strPass);
            }
        } else if (position == 11 && adapter.view.strPass.length() > 0) {
            adapter.view.mTvPass[adapter.view.strPass.length() - 1].setText("");
            adapter.view.strPass = adapter.view.strPass.substring(0, adapter.view.strPass.length() - 1);
        }
    }
}

/*
 * save does nothing here, so a fragment that holds no input need not override it.
 */
package com.quarero.newRetail.fragment;

import android.support.v4.app.Fragment;

/** Base of the app's fragments; a form step writes what was typed into its record in save. */
public class BaseFragment extends Fragment {
    public void save(Object extra) {
    }
}

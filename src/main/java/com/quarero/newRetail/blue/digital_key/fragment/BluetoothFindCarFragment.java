/*
 * Inflates the find-car layout and nothing else. It keeps no state and takes no callbacks, so
 * showing and hiding it is up to the screen that routes to it.
 */
package com.quarero.newRetail.blue.digital_key.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quarero.newRetail.R;

/** The page shown while the car is being found (horn and lights). */
@Route(path = "/new_retail/BluetoothFindCarFragment")
public class BluetoothFindCarFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_find_car, container, false);
    }
}

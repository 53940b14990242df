/*
 * Shows the car page and writes the car's status into one text view. showCarStatus gets the reply
 * to the status command. It does nothing until the view exists, or when the reply is not a byte
 * array.
 */
package com.quarero.newRetail.blue.digital_key.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quarero.newRetail.R;

import app.ble.util.HexCodec;

/** The car page of the key screen: the car and its last read status. */
@Route(path = "/new_retail/BluetoothDigitalKeyFragment")
public class BluetoothCarFragment extends Fragment {
    private TextView tvCarStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_car, container, false);
        tvCarStatus = view.findViewById(R.id.tv_car_status);
        return view;
    }

    /** The car's answer to the status command: 0x53 and 1 locked, 0 unlocked. */
    public void showCarStatus(Object reply) {
        if (tvCarStatus != null && reply instanceof byte[]) {
            byte[] status = (byte[]) reply;
            // Only byte 1 is read: {0x53, 1} shows locked and {0x53, 0} unlocked. Any other value,
            // or a reply shorter than two bytes, is shown as hex.
            tvCarStatus.setText("车辆状态：" + (status.length > 1 && status[1] == 1 ? "已锁车" : status.length > 1 && status[1] == 0 ? "已解锁" : HexCodec.toHex(status)));
        }
    }
}

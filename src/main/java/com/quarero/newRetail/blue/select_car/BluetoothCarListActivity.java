/*
 * Keeps the parent's list and request and changes only what a pick returns: the VIN string instead
 * of the whole vehicle.
 */
package com.quarero.newRetail.blue.select_car;

import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quarero.newRetail.model.VehicleInfo;

/** Picks the car for the key screen; the result carries its "vin". */
@Route(path = "/new_retail/BluetoothCarListActivity")
public class BluetoothCarListActivity extends BluetoothSelectCarActivity {
    @Override
    protected Intent result(VehicleInfo car) {
        return new Intent().putExtra("vin", car.getVin());
    }
}

/*
 * Lists the user's digital-key cars fetched from the server and returns the one tapped. The list
 * view is built in code, and the request starts in onCreate. Rows are added on the UI thread once
 * the reply arrives; cars and the adapter rows are filled in the same order, so a row's position
 * indexes cars directly. Subclasses change only result, which builds the returned Intent.
 */
package com.quarero.newRetail.blue.select_car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fennetix.common.utils.JsonUtils;
import com.google.gson.JsonParser;
import com.quarero.newRetail.blue.Api;
import com.quarero.newRetail.blue.BlueToothOkHttpUtils;
import com.quarero.newRetail.blue.interfaces.BlueCallBackListener;
import com.quarero.newRetail.model.VehicleInfo;
import com.quarero.newRetail.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/** Picks one of the user's digital-key cars; the result carries it as "carData". */
@Route(path = "/new_retail/BluetoothSelectCarActivity")
public class BluetoothSelectCarActivity extends Activity {
    private final List<VehicleInfo> cars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择车辆");
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The subclass hook decides the extras, and the activity finishes right after the
            // result is set.
            setResult(RESULT_OK, result(cars.get(position)));
            finish();
        });
        setContentView(list);
        // The activity's class name serves as the request tag.
        BlueToothOkHttpUtils.getRequest(Api.API_BLUE_HEAD_URL + "public/digitalKey/vehicleList", new BlueCallBackListener() {
            @Override
            public void onFailure(String error) {
            }

            @Override
            public void onSuccess(String response) {
                ThreadUtil.runOnUIThread(() -> {
                    // Each element of the reply's data array is parsed into a VehicleInfo and
                    // appended to cars.
                    JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("data")
                            .forEach(e -> cars.add(JsonUtils.gson.fromJson(e, VehicleInfo.class)));
                    for (VehicleInfo car : cars) {
                        // Row text: plate and series on the first line and the VIN on the second.
                        // For example, plate A1 with series S shows "A1 S" above its VIN.
                        adapter.add(car.getPlateLicenseNo() + " " + car.getSeriesName() + "\n" + car.getVin());
                    }
                });
            }
        }, getLocalClassName());
    }

    /**
     * Hook for subclasses. The base puts the whole VehicleInfo in the Intent, which putExtra
     * accepts only because VehicleInfo is Serializable or Parcelable.
     */
    protected Intent result(VehicleInfo car) {
        return new Intent().putExtra("carData", car);
    }
}

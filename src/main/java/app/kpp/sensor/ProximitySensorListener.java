/*
 * Turns proximity sensor readings into BLE occlusion commands. The constructor takes the default
 * sensor of type 8 (Sensor.TYPE_PROXIMITY) and uses its maximum range as the near threshold;
 * onSensorChanged stores each reading and, when the reading crosses that threshold, sendCommand
 * posts payload 3 for near or 2 for far, with nearState limiting it to one command per crossing.
 */
package app.kpp.sensor;

import app.authresult.StringUtils2;
import dorletec.BleConnector;
import dorletec.GlobalLog;
import dorletec.OcclusionCommandTask;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ProximitySensorListener implements SensorEventListener {
    public static final String TAG = "a.c.e.a.d.a";
    public Sensor proximitySensor;
    public SensorManager sensorManager;
    public BleConnector target;
    public float distance = -1.0f;
    public float threshold = 0.0f;
    public boolean nearState = false;

    public ProximitySensorListener(Context context, BleConnector bleConnector) {
        this.target = bleConnector;
        this.sensorManager = (SensorManager) context.getSystemService("sensor");
        this.proximitySensor = this.sensorManager.getDefaultSensor(8);
        this.threshold = this.proximitySensor.getMaximumRange();
    }

    // Sends an occlusion command only while the connector is connected and its worker is running.
    public final void sendCommand(byte[] bArr) {
        BleConnector target = this.target;
        // A null connection or a stopped worker drops the command without notice, yet the caller
        // still flips nearState, so that crossing is not sent again later.
        if (target.connection != null && target.worker.isAlive()) {
            target.worker.post(new OcclusionCommandTask(target, (byte) 13, bArr));
        }
    }

    @Override // android.hardware.SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override // android.hardware.SensorEventListener
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Readings from other sensor types leave distance unchanged, but the threshold comparison
        // below still runs on the previous value.
        if (sensorEvent != null && sensorEvent.sensor.getType() == 8) {
            this.distance = sensorEvent.values[0];
            GlobalLog.debug(TAG, StringUtils2.newStringBuilder("Distance").append(this.distance).toString());
        }
        // A reading below the sensor's maximum range counts as near; distance starts at -1.
        if (this.distance < this.threshold) {
            // Example: with a maximum range of 5.0, a reading of 0.0 sends {3} once; further
            // readings of 0.0 send nothing until a reading of 5.0 sends {2} and clears nearState.
            if (!this.nearState) {
                sendCommand(new byte[]{3});
                this.nearState = true;
            }
        } else if (this.distance >= this.threshold && this.nearState) {
            sendCommand(new byte[]{2});
            this.nearState = false;
        }
    }
}

// Stand-in for com.amap.api.location.AMapLocationClient of the unserved AMap location SDK (the
// device's location with a map server's address lookup). startLocation reports the newest last
// known fix of any of the device's providers (Android's LocationManager) to the listener, on the
// main thread, and unless the option asks for one fix it goes on reporting the providers' updates
// until stopLocation. The address comes from a small table of places: the nearest one.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** Update interval while reporting continuously, in ms. */
    private static final long INTERVAL = 2000;

    /** province, city, city code, ad code, address, latitude, longitude. */
    private static final String[][] PLACES = {
            {"北京市", "北京市", "010", "110100", "北京市东城区东长安街", "39.9087", "116.3975"},
            {"上海市", "上海市", "021", "310100", "上海市黄浦区人民大道", "31.2304", "121.4737"},
            {"广东省", "广州市", "020", "440100", "广东省广州市越秀区府前路", "23.1291", "113.2644"},
            {"广东省", "深圳市", "0755", "440300", "广东省深圳市福田区福中三路", "22.5431", "114.0579"},
            {"安徽省", "合肥市", "0551", "340100", "安徽省合肥市蜀山区长江西路", "31.8206", "117.2272"},
            {"浙江省", "杭州市", "0571", "330100", "浙江省杭州市上城区解放东路", "30.2741", "120.1551"},
            {"湖北省", "武汉市", "027", "420100", "湖北省武汉市江岸区沿江大道", "30.5928", "114.3055"},
            {"四川省", "成都市", "028", "510100", "四川省成都市青羊区人民中路", "30.5728", "104.0668"},
    };

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(fix(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            report(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location service"));
            return;
        }
        try {
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                report(fix(newest));
            } else if (option.isOnce()) {
                report(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location fix"));
            }
            if (!option.isOnce() && !started) {
                started = true;
                for (String provider : manager.getProviders(true)) {
                    manager.requestLocationUpdates(provider, INTERVAL, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            report(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
        }
    }

    public void stopLocation() {
        if (started) {
            started = false;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(updates);
            }
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix(Location location) {
        AMapLocation fix = new AMapLocation(location);
        if (option.isNeedAddress()) {
            String[] nearest = null;
            float best = Float.MAX_VALUE;
            float[] distance = new float[1];
            for (String[] place : PLACES) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(place[5]), Double.parseDouble(place[6]), distance);
                if (distance[0] < best) {
                    best = distance[0];
                    nearest = place;
                }
            }
            fix.setPlace(nearest[0], nearest[1], nearest[2], nearest[3], nearest[4]);
        }
        return fix;
    }

    private void report(AMapLocation location) {
        main.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}

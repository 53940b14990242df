/*
 * Holds route path strings as interface constants, each page path formed by appending a page name
 * to a group prefix such as APP or NEW_RETAIL.
 */
package com.quarero.app.common.route.impl;

public interface RouterHub {
    // app
    String APP = "/app";
    String APP_MAINACTIVITY = APP + "/MainActivity";
    String APP_SPLASHACTIVITY = APP + "/SplashActivity";

    //car_net
    String CAR_NET = "/car_net";
    String SERVICE_CARNET_SERVICE = CAR_NET + "/service/CarNetService";

    //TEST
    String TEST_FRAGMENT = "/TEST/TestFragment";
    String TEST_HOMEACTIVITY = "/TEST/TestActivity";

    // 新零售
    String SERVICE = "/service";
    String NEW_RETAIL = "/new_retail";
    // 方法服务
    String SERVICE_NEW_RETAILS_ERVICE = NEW_RETAIL + "/service/NewRetailService";
    String SERVICE_NEW_LOGINACTIVITY = NEW_RETAIL+"/LoginActivity";
    String SERVICE_NEW_HOMEACTIVITY = NEW_RETAIL+"/HomeActivity";

    /**
     * The Bluetooth key, find-car and authorization pages all sit under the NEW_RETAIL prefix,
     * e.g. BLUE_ACTIVITY becomes "/new_retail/BlueActivity".
     */
    String BLUE_ACTIVITY = NEW_RETAIL + "/BlueActivity";
    String BLUE_DIGITAL_KEY_ACTIVITY = NEW_RETAIL + "/BluetoothDigitalKeyActivity";
    String BLUE_FIND_CAR_FRAGMENT = NEW_RETAIL + "/BluetoothFindCarFragment";
    String BLUE_DIGITAL_KEY_FRAGMENT = NEW_RETAIL + "/BluetoothDigitalKeyFragment";

    /** 蓝牙授权 */
    String BLUE_AUTH_ACTIVITY = NEW_RETAIL + "/BluetoothAuthorizationActivity"; // 蓝牙授权
    String BLUE_AUTH_SELECT_CAR_ACTIVITY = NEW_RETAIL + "/BluetoothSelectCarActivity"; // 选择车辆
    String BLUE_AUTH_DETAIL_ACTIVITY = NEW_RETAIL + "/BluetoothAuthDetailActivity"; // 被授权详情
    String BLUE_CAR_LIST_ACTIVITY = NEW_RETAIL + "/BluetoothCarListActivity"; // 授权车辆列表
}

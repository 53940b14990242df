/*
 * Declares an ARouter IProvider for the car-network module: its fragment, the user-agreement
 * screen and MQTT binding.
 */
package com.quarero.app.common.route.impl.carnet;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface CarNetService extends IProvider {

    Fragment getCarnetFragment();

    void gotoUserAgreement(Context context);

    /**
     * 绑定 mqtt
     */
    void bindMqtt();

}

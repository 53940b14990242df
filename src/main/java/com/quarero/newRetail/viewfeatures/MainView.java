/*
 * Callbacks a main screen implements to receive the vehicle status, the car list as a string, TBox
 * results, content to show, upgrade prompts with a force flag, and live-activity data.
 */
package com.quarero.newRetail.viewfeatures;

import com.quarero.app.common.base.BaseView;
import com.quarero.newRetail.model.LiveActivityResponse;
import com.quarero.newRetail.model.VersionInfoResponse;

public interface MainView extends BaseView {
    void onVehicleResult(int requestCode, String msg, boolean isOnLine);

    void getCarListData(String carList);

    void onTboxSuccess();

    void onTboxFailure(int requestCode,String message);

    void showContent(int from, String url, boolean hasShow);

    /*升级版本*/
    void onUpgradeVersion(VersionInfoResponse.DataBean versionInfo, boolean isForce);

    /*监听活动页面*/
    void onLiveActivity(LiveActivityResponse.DataBean activityUrl);
}

package com.quarero.newRetail.network.Api;

import com.quarero.newRetail.model.AdsResponseBean;
import com.quarero.newRetail.model.LiveActivityResponse;
import com.quarero.newRetail.model.LocationResponse;
import com.quarero.newRetail.model.TruckInfoResponse;
import com.quarero.newRetail.model.UserBaseResponse;
import com.quarero.newRetail.model.UserInfo3AResponse;
import com.quarero.newRetail.model.VehiceSeriesResponse;
import com.quarero.newRetail.model.VehicleBaseResponse;
import com.quarero.newRetail.model.VehicleListResponse;
import com.quarero.newRetail.model.VersionInfoResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * @description 接口方法
 */
public interface RetailService {


    /**
     * 版本更新 （升级）--- 检查升级版本
     */
    @POST("/zkapi/jac-admin/admin/deviceVersionRecord/searchDeviceVersionRecordOne")
    Observable<VersionInfoResponse> checkUpgradeVersion(@Body Map<String, String> versionInfo);


    /**
     * 版本更新 （升级）--- 升级情况上传
     */
    @POST("/zkapi/jac-admin/admin/deviceVersionRecord/updateDeviceVersionRecord")
    Observable<UserBaseResponse> upgradeVersionResult(@Body Map<String, String> versionInfo);

    /**
     * 第三方用户信息查询
     */
    @POST("/zkapi/jac-admin/admin/thirdPartyUserBaseInformation/searchThirdPartyUserBaseInformationOne")
    Observable<UserInfo3AResponse> getThirdPartyUser(@Body Map<String, String> id);

    /**
     * 车辆列表查询
     *
     * @param vin 车架号
     * @return VehicleListResponse
     */
    @POST("/zkapi/jac-car-control/vehicle/find-vehicle-list")
    Observable<VehicleListResponse> getVehicleList(@Body Map<String, String> vin);

    /**
     * 根据VIN查询车型车系信息
     */
    @POST("/zkapi/jac-automobile-manage/automobilemanage/vehicleSeries/searchVehicleSeriesByVehicle")
    Observable<VehiceSeriesResponse> getVehicleSeriesType(@Body Map<String, String> vin);

    /**
     * 退出登录
     *
     * @param user 用户信息
     * @return UserBaseResponse
     */
    @POST("/zkapi/jac-admin/admin/userBaseInformation/userLoginOut")
    Observable<UserBaseResponse> logout(@Body Map<String, String> user);

    /**
     * 车辆基本信息同步
     *
     * @param userWithVin 用户信息
     * @return VehicleBaseResponse
     */
    @POST("/zkapi/jac-car-control/vehicle/sync-tsp-vehicle")
    Observable<VehicleBaseResponse> syncVehicleList(@Body Map<String, String> userWithVin);

    /**
     * 回调数据查询
     *
     * @param uuidUserIdWithVin uuid & userId & vin
     * @return LocationResponse
     */
    @POST("/zkapi/jac-car-control/call-back/show-callback-message")
    Observable<LocationResponse> pollingAsyncResult(@Body Map<String, String> uuidUserIdWithVin);

    /**
     * 远程视频请求
     *
     * @param vehicleInfo 车辆信息
     * @return VehicleBaseResponse
     */
    @POST("/zkapi/jac-car-control/vehicle/redio-url")
    Observable<VehicleBaseResponse> remotePreviewVideo(@Body Map<String, String> vehicleInfo);


    /**
     * 货车状态轮询
     *
     * @param vin vin
     * @return TruckInfoResponse
     */
    @POST("/zkapi/jac-truck/truck/vehicleControl/truck-vehicle-info-monitor")
    Observable<TruckInfoResponse> getVehicleCondition(@Body Map<String, Object> vin);


    /**
     * 货车状态异步结果轮询
     *
     * @param uuidUserIdWithVin uuid & userId & vin
     * @return TruckInfoResponse
     */
    @POST("/zkapi/jac-truck/truck/callBack/truck-vehicle-async-results")
    Observable<TruckInfoResponse> getVehicleConditionResult(@Body Map<String, String> uuidUserIdWithVin);


    /**
     * 查询广告信息
     *
     * @return AdsResponseBean
     */
    @POST("/zkapi/dk-dm-svr/advertisement/getList")
    Observable<AdsResponseBean> queryAds(@Body Map<String, Object> param);

    /**
     * 首页活动展示接口
     */
    @GET("/zkapi/dk-dm-portal-api/activity/activityShow")
    Observable<LiveActivityResponse> getLiveActivityInfo(@QueryMap Map<String, String> param);

    /**
     * 流量统计
     */
    @POST("/zkapi/dk-dm-portal-api/buriedPoint/buriedPointModuleStart")
    Observable<UserBaseResponse> sendStatisticsPoint(@Body Map<String, String> param);

}

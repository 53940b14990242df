/*
 * Keeps the signed-in user's session and vehicle details in static fields, and each getter falls
 * back to the value persisted through SPUtil whenever the in-memory field is empty or zero.
 * Setters such as setVehicleBrand and updateDefaultVehicle write both the field and its SPUtil
 * key, so the getters return the same value after the fields reset. On logout, clear() wipes
 * memory and storage but carries the user code, location and city across the wipe. A vehicle list,
 * held in memory only, supports lookup by VIN, and checkingVin and checkingTSP show a toast when
 * their check fails.
 */
package com.quarero.newRetail.constant;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;
import com.quarero.newRetail.model.VehicleInfo;
import com.quarero.newRetail.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 常量
 */
public class Config {

    public static final int CONTROL_TURNS_TASK_COUNT = 15;//控制任务轮询次数
    /**
     * With the 15 rounds above, this interval spans 15 × 2000 ms = 30 seconds of polling in total.
     */
    public static final int CONTROL_TURNS_TASK_TIME = 2000;//控制任务轮询间隔(毫秒)
    public static final String HTTP_SHOW_HEAD_KEY_TOKEN = "timaToken";//请求头中token的key
    /**
     * Equals the HTTP 403 Forbidden status code.
     */
    public static final int HTTP_OFF_LINE_CODE = 403;

    /**
     * For the fields below that have getters, an empty string or 0 means "not loaded", which makes
     * the matching getter read the persisted copy instead.
     */
    public static String no = "";//tsp编码
    public static int tspId;//主机企业id
    public static String vin = "";//车辆标识码
    public static String token = "";
    public static String a3Token = "";
    public static String userId = "";//用户id
    public static String userCode = "";//app 用户编码
    public static String refreshToken = "";//刷新用户token
    public static String brandNo = "";//车型编码
    public static String uid3A = "";//3A授权唯一标识
    public static boolean hasSyncVehicle;//true已与app端车辆信息同步

    public static String brandName = "";//车型名称
    public static int brandId;//车型id
    public static String seriesName = "";//车系名称
    public static String defaultVehicle = "";//默认车辆信息
    public static String userType = "";//用户类型
    public static String userName = "";//用户名称
    public static String mobile = "";//手机号
    public static String uuid = "";
    public static String currentCity = "";//定位当前城市
    public static String currentEnv = "";//当前环境
    /**
     * Held only in memory: it is null until setVehicleInfo runs and is set back to null by
     * clear().
     */
    private static List<VehicleInfo> datas;
    public static String series_no = "";//车系编号

    /**
     * The in-memory currentCity and currentEnv fields are not reset here, so getCurrentCity and
     * getCurrentEnv keep returning them after logout.
     */
    public static void clear() {
        token = "";
        a3Token = "";
        vin = "";
        mobile = "";
        userName = "";
        brandName = "";
        brandNo = "";
        brandId = 0;
        seriesName = "";
        defaultVehicle = "";
        userType = "";
        tspId = 0;
        userId = "";
        uid3A = "";
        no = "";
        refreshToken = "";
        datas = null;
        JVerificationInterface.clearPreLoginCache();//清除一键登录时缓存
        userCode = TextUtils.isEmpty(userCode) ? SPUtil.getString("APP_USER_CODE", "") : userCode;//注销后，需要保存用户code
        // These values must be read before SPUtil.clear() below, which erases them; they are
        // written back afterwards.
        String currentLocation = SPUtil.getString("APP_CURRENT_LOCATION", "");
        String latitude = SPUtil.getString("MAP_ADDRESS_LATITUDE", "");
        String longitude = SPUtil.getString("MAP_ADDRESS_LONGITUDE", "");
        // The local variable shadows the static field; getCurrentCity prefers the in-memory city
        // and only then reads the stored one.
        String currentCity = Config.getCurrentCity();
        SPUtil.clear();
        SPUtil.putString("APP_USER_CODE", userCode);
        // After the wipe, the login flag is stored explicitly as false.
        SPUtil.putObject("APP_LOGIN", false);
        SPUtil.putString("APP_CURRENT_LOCATION", currentLocation);
        SPUtil.putString("APP_CURRENT_CITY", currentCity);
        SPUtil.putString("MAP_ADDRESS_LATITUDE", latitude);
        SPUtil.putString("MAP_ADDRESS_LONGITUDE", longitude);
    }

    public static int getTspId() {
        // Zero counts as unset, so with tspId 0 and a stored value of 12 this returns 12. The
        // stored value is read with getObject and cast to int, matching how ints are saved with
        // putObject.
        return tspId == 0 ? (int) SPUtil.getObject("APP_TSP_ID", 0) : tspId;
    }


    public static String getMobile() {
        return TextUtils.isEmpty(mobile) ? SPUtil.getString("APP_MOBILE", "") : mobile;
    }

    public static String getUserName() {
        return TextUtils.isEmpty(userName) ? SPUtil.getString("APP_USER_NAME", "") : userName;
    }

    public static String getBrandName() {
        return TextUtils.isEmpty(brandName) ? SPUtil.getString("APP_USER_BRANDNAME", "") : brandName;
    }

    public static String getBrandNo() {
        return TextUtils.isEmpty(brandNo) ? SPUtil.getString("APP_USER_BRANDNO", "") : brandNo;
    }

    public static String getSeriesNo() {
        return TextUtils.isEmpty(series_no) ? SPUtil.getString("APP_USER_SERIES_NO", "") : series_no;
    }

    public static int getBrandID() {
        return brandId == 0 ? (int) SPUtil.getObject("APP_USER_BRANDID", 0) : brandId;
    }

    public static String getSeriesName() {
        return TextUtils.isEmpty(seriesName) ? SPUtil.getString("APP_USER_SERIESNAME", "") : seriesName;
    }

    public static String getDefaultVehicle() {
        return TextUtils.isEmpty(defaultVehicle) ? SPUtil.getString("APP_USER_DEFAULT_VEHICLE", "") : defaultVehicle;
    }


    public static String getUserCode() {
        return TextUtils.isEmpty(userCode) ? SPUtil.getString("APP_USER_CODE", "") : userCode;
    }

    public static String getToken() {
        // As in the other getters, an empty in-memory token cannot hide a stored one: with token
        // "" and "abc" stored, this returns "abc".
        return TextUtils.isEmpty(token) ? SPUtil.getString("APP_TOKEN", "") : token;
    }

    public static String getA3Token() {
        return TextUtils.isEmpty(a3Token) ? SPUtil.getString("APP_A3_TOKEN", "") : a3Token;
    }

    public static String getRefreshToken() {
        return TextUtils.isEmpty(refreshToken) ? SPUtil.getString("APP_REFRESH_TOKEN", "") : refreshToken;
    }

    public static String getVin() {
        return TextUtils.isEmpty(vin) ? SPUtil.getString("APP_VIN", "") : vin;
    }

    public static String getNo() {
        return TextUtils.isEmpty(no) ? SPUtil.getString("APP_NO", "") : no;
    }

    public static String getUid3A() {
        return TextUtils.isEmpty(uid3A) ? SPUtil.getString("APP_3A_UID", "") : uid3A;
    }

    public static String getUserType() {
        return TextUtils.isEmpty(userType) ? SPUtil.getString("APP_USER_TYPE", "") : userType;
    }

    public static String getUserId() {
        return TextUtils.isEmpty(userId) ? SPUtil.getString("APP_USER_ID", "") : userId;
    }

    public static String getCurrentCity() {
        return TextUtils.isEmpty(currentCity) ? SPUtil.getString("APP_CURRENT_CITY", "") : currentCity;
    }

    public static String getCurrentEnv() {
        return TextUtils.isEmpty(currentEnv) ? SPUtil.getString("APP_CURRENT_ENV", "") : currentEnv;
    }

    /**
     * 检测是否绑车
     *
     * @param context 上下文
     * @return 有vin时为true
     */
    public static boolean checkingVin(Context context) {
        // getVin checks the in-memory VIN first, then the persisted one, so a VIN saved in an
        // earlier session still passes.
        if (TextUtils.isEmpty(getVin())) {
            ToastUtils.showShort(context.getString(R.string.new_str_vehicle_no_vin));
            return false;
        }
        return true;
    }

    /**
     * 判断是否为联网用户
     *
     * @param context 上下文
     * @return tspId大于0时为true
     */
    public static boolean checkingTSP(Context context) {
        int tspId = getTspId();
        // Any value that is not positive fails, including the 0 that getTspId returns when nothing
        // is stored.
        if (tspId <= 0) {
            ToastUtils.showShort("非车联网用户,无车辆信息！");
            return false;
        }
        return true;
    }

    /**
     * 更新默认车辆信息
     *
     * @param vehicleInfo 默认车辆
     */
    public static void updateDefaultVehicle(VehicleInfo vehicleInfo) {
        // If Gson throws JsonParseException, json stays "", so the stored default vehicle is
        // replaced with an empty string.
        String json = "";
        try {
            Gson gson = new Gson();
            json = gson.toJson(vehicleInfo);
        } catch (JsonParseException e) {
            Timber.tag("get default vehicle ").w("default vehicle data json parse exception...%s", e.toString());
        }
        // The field and the persisted key are both updated, so getDefaultVehicle returns the new
        // JSON whether or not the field is later reset.
        defaultVehicle = json;
        SPUtil.putString("APP_USER_DEFAULT_VEHICLE", defaultVehicle);
    }

    /**
     * 设置车型信息
     *
     * @param id         车型id
     * @param name       车型名称
     * @param no         车型编码
     * @param series_no  车系编号
     * @param seriesName 车系名称
     */
    public static void setVehicleBrand(int id, String name, String no, String series_no, String seriesName) {
        brandId = id;
        brandName = name;
        Config.brandNo = no;
        Config.series_no = series_no;
        // Only seriesName is normalised: a null or empty value is stored as "".
        Config.seriesName = TextUtils.isEmpty(seriesName) ? "" : seriesName;
        // brandId is saved with putObject to match the getObject read in getBrandID.
        SPUtil.putObject("APP_USER_BRANDID", brandId);
        SPUtil.putString("APP_USER_BRANDNAME", brandName);
        SPUtil.putString("APP_USER_BRANDNO", Config.brandNo);
        SPUtil.putString("APP_USER_SERIES_NO", Config.series_no);
        SPUtil.putString("APP_USER_SERIESNAME", Config.seriesName);
    }

    public static List<VehicleInfo> getVehicleInfo() {
        // Returns the live cached list, not a copy, or null before setVehicleInfo runs or after
        // clear().
        return datas;
    }

    public static void setVehicleInfo(List<VehicleInfo> vehicleInfo) {
        // vehicleInfo must be non-null, because addAll throws on a null collection.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // The existing list object is emptied and refilled, not replaced, so references returned
        // earlier by getVehicleInfo() see the new contents.
        if (!datas.isEmpty()) {
            datas.clear();
        }
        datas.addAll(vehicleInfo);
    }

    public static VehicleInfo getVehicleInfo(String vin) {
        // Returns the first vehicle whose VIN equals the argument. It returns null when the list
        // has not been set, when vin is empty, or when nothing matches. For example, with cached
        // VINs "A" and "B", asking for "B" returns the second entry and asking for "C" returns
        // null.
        if (datas != null && !TextUtils.isEmpty(vin)) {
            VehicleInfo vehicleInfo = null;
            for (VehicleInfo info : datas) {
                if (TextUtils.equals(info.getVin(), vin)) {
                    vehicleInfo = info;
                    break;
                }
            }
            return vehicleInfo;
        } else {
            return null;
        }
    }
}

/*
 * Copies the caller's params into a new map, so their map is never changed. It adds appKey and,
 * when asked, the stored APP_TOKEN, and then hands the map to SuperSignatureGenerator. If the
 * generator throws, sign keeps its initial empty value.
 */
package com.quarero.newRetail.sign;

import com.quarero.newRetail.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

public class SignUtil {

    public static String getSign(String url, Map<String,String> params, boolean hasToken){
        String sign = "";
        Map<String,String> mParams = new HashMap<>();
        if(params != null){
            mParams.putAll(params);
        }
        mParams.put("appKey","");
        if(hasToken){
            mParams.put("token",SPUtil.getString("APP_TOKEN",""));
        }
        try {
            sign = SuperSignatureGenerator.generate(url, mParams, "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return sign;
    }
}

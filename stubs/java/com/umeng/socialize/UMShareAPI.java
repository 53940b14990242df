// Stand-in for com.umeng.socialize.UMShareAPI of the unserved Umeng social SDK (a sign-in service:
// WeChat and QQ login). It stands for the platform's app signed in to the account that the host
// side (a test or the launcher) sets with setAccount. getPlatformInfo authorizes it and hands back
// its openid, an access token (made at the first authorization, the same until deleteOauth) and its
// profile; with no account set it answers an error.
// deleteOauth drops the authorization. Answers come on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS =
            new EnumMap<>(SHARE_MEDIA.class);

    private final Map<SHARE_MEDIA, String> accessTokens = new EnumMap<>(SHARE_MEDIA.class);

    /** For the host side: the account signed in on the platform's app, or a null openid for none. */
    public static synchronized void setAccount(SHARE_MEDIA platform, String openid, String screenName,
            String gender, String profileImageUrl) {
        if (openid == null) {
            ACCOUNTS.remove(platform);
            return;
        }
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", openid);
        profile.put("screen_name", screenName);
        profile.put("gender", gender);
        profile.put("profile_image_url", profileImageUrl);
        ACCOUNTS.put(platform, profile);
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data;
        synchronized (UMShareAPI.class) {
            data = ACCOUNTS.containsKey(platform) ? new HashMap<>(ACCOUNTS.get(platform)) : null;
        }
        if (data != null) {
            synchronized (accessTokens) {
                String token = accessTokens.get(platform);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    accessTokens.put(platform, token);
                }
                data.put("access_token", token);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (data != null) {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            } else {
                listener.onError(platform, ACTION_GET_PROFILE,
                        new IllegalStateException("No " + platform + " account signed in"));
            }
        });
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        synchronized (accessTokens) {
            accessTokens.remove(platform);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
        });
    }

    /** No platform app is opened, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the unserved Umeng social SDK (a sign-in
// service): the platforms the app signs in with.
package com.umeng.socialize.bean;

/**
 * Only two platforms; Umeng's own enum lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}

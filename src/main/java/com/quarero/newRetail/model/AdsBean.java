/*
 * Holds one banner's id, placement type, target type, image address and link. It has only getters,
 * so its values come from the parsed reply.
 */
package com.quarero.newRetail.model;

import java.io.Serializable;

/** One advertisement: where it shows (locationType), its picture, and what a tap opens. */
public class AdsBean implements Serializable {
    private int bannerUid;
    private int locationType;
    private int bType;
    private String imgUrl;
    private String url;

    public int getBannerUid() {
        return bannerUid;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getBType() {
        return bType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Strings are quoted and a null prints as null, e.g. AdsBean{bannerUid=3, locationType=1,
        // bType=2, imgUrl='a.png', url='null'}.
        return "AdsBean{bannerUid=" + bannerUid + ", locationType=" + locationType + ", bType=" + bType
                + ", imgUrl='" + imgUrl + "', url='" + url + "'}";
    }
}

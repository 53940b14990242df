// Part of the stand-in for the unserved AMap search SDK (its map servers): the small table of
// places that reverse geocoding, input tips and the location stand-in's addresses answer from.
package com.amap.api.services.core;

import android.location.Location;

public final class Places {
    /** name, province, city, district, township, street, ad code, latitude, longitude, city code. */
    public static final String[][] TABLE = {
            {"示例大厦", "安徽省", "合肥市", "包河区", "示例街道", "示例路1号", "340111", "31.8390", "117.2770", "0551"},
            {"合肥南站", "安徽省", "合肥市", "包河区", "骆岗街道", "站前路", "340111", "31.7990", "117.2900", "0551"},
            {"合肥天鹅湖", "安徽省", "合肥市", "蜀山区", "政务区街道", "祁门路", "340104", "31.8230", "117.2290", "0551"},
            {"合肥火车站", "安徽省", "合肥市", "瑶海区", "胜利路街道", "站前路1号", "340102", "31.8820", "117.3120", "0551"},
            {"上海虹桥站", "上海市", "上海市", "闵行区", "新虹街道", "申贵路1500号", "310112", "31.1945", "121.3227", "021"},
            {"人民广场", "上海市", "上海市", "黄浦区", "南京东路街道", "人民大道", "310101", "31.2304", "121.4737", "021"},
            {"漕河泾开发区", "上海市", "上海市", "徐汇区", "漕河泾街道", "宜山路", "310104", "31.1700", "121.4070", "021"},
    };

    /** Province (once when it is the city), city, district, township and street. */
    public static String address(String[] place) {
        return (place[1].equals(place[2]) ? "" : place[1]) + place[2] + place[3] + place[4] + place[5];
    }

    public static double[] point(String[] place) {
        return new double[]{Double.parseDouble(place[7]), Double.parseDouble(place[8])};
    }

    /** The place of the table nearest to that point. */
    public static String[] nearest(double latitude, double longitude) {
        String[] nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (String[] place : TABLE) {
            double[] p = point(place);
            Location.distanceBetween(latitude, longitude, p[0], p[1], distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = place;
            }
        }
        return nearest;
    }
}

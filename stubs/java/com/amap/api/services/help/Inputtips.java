// Stand-in for com.amap.api.services.help.Inputtips of the unserved AMap search SDK (a map
// server's web service). Answers, on the main thread, with the places of the stand-in's table
// whose name or address holds the keyword, within the query's city when it limits to one.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Filters the fixed table instead of calling the SDK's web service: the keyword must appear
     * verbatim in the name plus address, the city matches by prefix, and the code is always
     * success.
     */
    public void requestInputtipsAsyn() {
        List<Tip> tips = new ArrayList<>();
        for (String[] place : Places.TABLE) {
            boolean inCity = !query.cityLimit || TextUtils.isEmpty(query.city) || place[2].startsWith(query.city);
            if (inCity && (place[0] + Places.address(place)).contains(query.keyword)) {
                Tip tip = new Tip();
                tip.setName(place[0]);
                tip.setDistrict(place[1].equals(place[2]) ? place[2] + place[3] : place[1] + place[2] + place[3]);
                tip.setAddress(place[5]);
                tip.setAdcode(place[6]);
                double[] p = Places.point(place);
                tip.setPostion(new LatLonPoint(p[0], p[1]));
                tips.add(tip);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}

package com.quarero.newRetail.model;

import java.util.List;

/**
 * Wraps the reply's data list of AdsBean, which is null when the reply has none.
 */
public class AdsResponseBean {
    private List<AdsBean> data;

    public List<AdsBean> getData() {
        return data;
    }
}

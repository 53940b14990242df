/*
 * A request body listing VINs, filled only through setVins.
 */
package com.quarero.newRetail.model;

import java.util.List;

public class VinRequest {
    private List<String> vins;

    public void setVins(List<String> vins) {
        this.vins = vins;
    }
}

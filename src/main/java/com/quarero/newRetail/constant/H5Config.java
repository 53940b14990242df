/*
 * A one-constant enum holding the H5 and mall hosts, the default tab and a version flag. Each page
 * getter appends a fixed hash route to h5Host, so all pages follow the host.
 */
package com.quarero.newRetail.constant;

/**
 * The H5 pages of the home shell, one set per environment. The five tab addresses are the home
 * addresses, in the order of the bottom bar's buttons.
 */
public enum H5Config {
    /**
     * Arguments in order: H5 host, mall host, default tab, newVersion.
     */
    VERSION_TEST_KJ("https://h5.carapp.example", "https://mall.carapp.example", 1, false);

    /** "need": pictures picked for the page are cropped first. */
    public static String uploadImgNeedCut = "need";

    /**
     * Public as well as returned by getH5Host; it has no trailing slash because every route starts
     * with "/".
     */
    public final String h5Host;
    private final String mallHost;
    private final int indexDefault;
    private final boolean newVersion;

    H5Config(String h5Host, String mallHost, int indexDefault, boolean newVersion) {
        this.h5Host = h5Host;
        this.mallHost = mallHost;
        this.indexDefault = indexDefault;
        this.newVersion = newVersion;
    }

    public String getH5Host() {
        return h5Host;
    }

    public String getDiscover() {
        return h5Host + "/#/pages/discover/index";
    }

    public String getSmart_wit() {
        return h5Host + "/#/pages/smart/index";
    }

    public String getLovecar() {
        return h5Host + "/#/pages/car/index";
    }

    public String getMallHost() {
        return mallHost;
    }

    public String getMy() {
        return h5Host + "/#/pages/my/index";
    }

    /** The tab (1 to 5) a signed-in user starts on. */
    public int getIndexDefault() {
        return indexDefault;
    }

    public boolean isNewVersion() {
        return newVersion;
    }
}

/*
 * Classifies URLs of the embedded H5 pages by matching them against the prefixes of one H5
 * configuration, and checks phone and password input with fixed regular expressions. Every URL
 * helper except isWitCarChoose goes through getTabIndex, so the order in tabPages decides both the
 * bar index and which helper answers true.
 */
package com.quarero.newRetail.utils;

import com.quarero.newRetail.constant.H5Config;

import java.util.regex.Pattern;

/**
 * Tells the H5 pages of the home shell apart, and checks what users type.
 */
public class RegexUtil {
    private static final H5Config H5 = H5Config.VERSION_TEST_KJ;

    /** The tab pages in the order of the bottom bar's buttons. */
    private static String[] tabPages() {
        return new String[]{H5.getDiscover(), H5.getSmart_wit(), H5.getLovecar(), H5.getMallHost(), H5.getMy()};
    }

    /** The bottom bar's button index of a tab page, or -1. */
    public static int getTabIndex(String url) {
        if (url == null) {
            return -1;
        }
        String[] pages = tabPages();
        // The first prefix that matches wins: if one tab URL were a prefix of another, the earlier
        // one would take the URL.
        for (int i = 0; i < pages.length; i++) {
            if (url.startsWith(pages[i])) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isHomeUrl(String url) {
        return getTabIndex(url) != -1;
    }

    /** The H5 host's own tab pages: discover, smart and car. */
    public static boolean isHomeDismissLoading(String url) {
        // Indices 0 to 2 only: a URL under the lovecar prefix gives 2 and so true, while one under
        // the mall host gives 3 and false.
        int index = getTabIndex(url);
        return index >= 0 && index <= 2;
    }

    public static boolean isMallDismissLoading(String url) {
        return getTabIndex(url) == 3;
    }

    public static boolean isMyIndex(String url) {
        return getTabIndex(url) == 4;
    }

    /** The vehicle choice page of the smart tab. */
    public static boolean isWitCarChoose(String url) {
        return url != null && url.startsWith(H5.getH5Host() + "/#/pages/smart/carChoose");
    }

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isChinaPhoneLegal(String phone) {
        // A second digit of 0, 1 or 2, or ten or twelve digits in all, fails the match.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /** 8 to 16 characters, letters and digits both present. */
    public static boolean isPassword(String password) {
        // The lookaheads demand a digit and a letter anywhere, and the class then allows nothing
        // else, so "abcd1234" passes, "abcdefgh" fails for lack of a digit and "abc_1234" fails on
        // the underscore.
        return password != null && Pattern.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{8,16}$", password);
    }
}

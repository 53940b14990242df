/*
 * Holds the digital-key server address used for that API's requests.
 */
package com.quarero.newRetail.blue;

/** The digital-key server (a setting): every path is appended, so it ends with "/". */
public class Api {
    /**
     * Public and not final, so code can reassign it at run time.
     */
    public static String API_BLUE_HEAD_URL = "https://dk.carapp.example/";
}

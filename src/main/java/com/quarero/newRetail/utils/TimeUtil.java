package com.quarero.newRetail.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts. */
public class TimeUtil {
    private static final String BLUE_SHOWN = "yyyy年MM月dd日 HH:mm";
    private static final String BLUE_PICKED = "yyyy-MM-dd HH:mm";

    /** A shared key's time as shown. */
    public static String blueDate2String(Date date) {
        return new SimpleDateFormat(BLUE_SHOWN, Locale.CHINA).format(date);
    }

    /** A picked time, read back by blueDate2Long2. */
    public static String blueDate2String2(Date date) {
        return new SimpleDateFormat(BLUE_PICKED, Locale.CHINA).format(date);
    }

    /** The milliseconds of a blueDate2String2 text; 0 when it is not one. */
    public static long blueDate2Long2(String text) {
        try {
            return new SimpleDateFormat(BLUE_PICKED, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}

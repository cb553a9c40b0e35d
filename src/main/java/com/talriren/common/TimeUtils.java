package com.talriren.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * The time of a message given in milliseconds: "HH:mm" for today, else "MM-dd HH:mm".
     */
    public static String getTime(long time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        boolean today = day.format(new Date(time)).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm").format(new Date(time));
    }
}

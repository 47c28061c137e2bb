package com.dorrobex.playnotify.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** The current time of day on a 12-hour clock with its AM/PM marker, such as "03:07 PM". */
    public static String getDateAPM() {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
    }
}

package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemTime {

    /** Now, in a form that new Date(String) reads. */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }
}

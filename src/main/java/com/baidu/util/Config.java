package com.baidu.util;

/** The face SDK licence from the Baidu console: the app's maker fills these in. */
public class Config {
    public static String licenseID = "";
    public static String licenseFileName = "";
}

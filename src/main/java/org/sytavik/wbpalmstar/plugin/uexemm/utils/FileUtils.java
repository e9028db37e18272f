package org.sytavik.wbpalmstar.plugin.uexemm.utils;

public class FileUtils {

    /** The extension of the url's file name, query left out, else defExt. */
    public static String getFileExtension(String url, String defExt) {
        String name = url.split("[?#]")[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? defExt : name.substring(dot + 1);
    }
}

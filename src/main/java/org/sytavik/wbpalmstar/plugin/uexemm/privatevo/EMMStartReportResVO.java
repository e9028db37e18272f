package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

public class EMMStartReportResVO {
    /** "upgrade" or "patch" */
    public String pkgType;
    /** "true" or "false" */
    public String forceUpdate;
    public String newAppUrl;
    public String updateHints;
    public String info;
    public String appParam;
    public String disablePlugins;
    public String disableWindows;
    /** "true": the app or this version is disabled */
    public String appDisabled;
    public String replaceVerUrl;
    /** "true": erase the widget's data */
    public String eraseData;
    public String newAppVersion;
    /** "true": the new version is a gray (trial) release */
    public String grayRelease;
}

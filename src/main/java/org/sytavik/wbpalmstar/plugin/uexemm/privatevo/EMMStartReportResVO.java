package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

public class EMMStartReportResVO {
    /** "upgrade" or "patch" */
    public String pkgType;
    /** "true" or "false" */
    public String forceUpdate;
    public String newAppUrl;
    public String updateHints;
}

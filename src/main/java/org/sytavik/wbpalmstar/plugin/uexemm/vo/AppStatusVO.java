package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class AppStatusVO {
    public boolean isCheckService;
    public boolean isOfflineLogin;
    public boolean startReport;
    public boolean isCheckAppSign;
    public boolean isCertificate;
}

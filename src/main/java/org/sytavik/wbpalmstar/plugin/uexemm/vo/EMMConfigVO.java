package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class EMMConfigVO {
    public String serverUrl;
    public String appId;
    public String appKey;
    public String channelCode;
    public boolean isCheckService;
    public boolean isOfflineLogin;
    public boolean startReport;
    public boolean isCheckAppSign;
    public boolean isCertificate;
    public String appSign;
}

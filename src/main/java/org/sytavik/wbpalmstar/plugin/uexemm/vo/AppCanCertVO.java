package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class AppCanCertVO {
    public boolean isCaAuth;
    public String userName;
    public String certPath;
    public String certPwd;
}

package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class EMMAppVO {
    public int serviceType;
    public String jwtKey;
    public String tenantAccount;
}

package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class EMMWWidgetData {
    public String m_appId;
    public String m_appkey;
    /** 0: the main app, else a sub widget */
    public int m_wgtType;
    public String m_channelCode;
    public String m_ver;
}

package org.sytavik.wbpalmstar.plugin.uexemm.emm;

/**
 * 应用启动上报结果的监听(EMMAgent.initApp中登记)
 */
public interface StartReportResultListener {
}

/*
 * Builds an EMMConfigVO from attributes of the first element of res/xml/emm_config.xml. The
 * resource is looked up by name at run time. A read error is logged and the partly filled object
 * is returned, so fields not yet reached keep their defaults.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMConfigVO;

public class EMMConfigManager {

    /** Reads res/xml/emm_config.xml, the EMM config that ships with the app. */
    public static EMMConfigVO getEMMConfigByXML(Context ctx) {
        EMMDataMgr.getDeviceId(ctx);
        EMMConfigVO vo = new EMMConfigVO();
        // getIdentifier returns 0 when no such resource exists, and getXml then throws before the
        // try block is entered.
        XmlResourceParser p = ctx.getResources().getXml(
                ctx.getResources().getIdentifier("emm_config", "xml", ctx.getPackageName()));
        try {
            // Advances to the first start tag, the root element; every value is read from that
            // element's attributes.
            while (p.next() != XmlPullParser.START_TAG) {
            }
            vo.serverUrl = p.getAttributeValue(null, "serverUrl");
            vo.appId = p.getAttributeValue(null, "appId");
            vo.appKey = p.getAttributeValue(null, "appKey");
            vo.channelCode = p.getAttributeValue(null, "channelCode");
            vo.isCheckService = on(p, "isCheckService");
            vo.isOfflineLogin = on(p, "isOfflineLogin");
            vo.startReport = on(p, "startReport");
            vo.isCheckAppSign = on(p, "isCheckAppSign");
            vo.isCertificate = on(p, "isCertificate");
            vo.appSign = p.getAttributeValue(null, "appSign");
        } catch (Exception e) {
            LogUtils.oe("getEMMConfigByXML", e);
        } finally {
            // The parser is closed on both success and failure.
            p.close();
        }
        return vo;
    }

    /**
     * parseBoolean is true only for "true" in any case, so a missing attribute (null) or "yes"
     * gives false.
     */
    private static boolean on(XmlResourceParser p, String name) {
        return Boolean.parseBoolean(p.getAttributeValue(null, name));
    }
}

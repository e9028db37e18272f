/*
 * Hashes a string's UTF-8 bytes with MD5 and converts the digest to hex through HexConverter.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

public class MD5Encryption {

    /** The MD5 of text, as lower-case hex. */
    public static String getMD5Code(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexConverter.binaryToHexString(md.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            LogUtils.oe("getMD5Code", e);
            return "";
        }
    }
}

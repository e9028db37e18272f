package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.HexConverter;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

public class PBKDF2Encryption {
    private static final int ITERATIONS = 10000;

    /**
     * The salted PBKDF2 hash of text, as "salt:hash" in hex. The salt is the one of stored, a
     * value made here before, or a new random one; null if the hash can't be made.
     */
    public static String getSaltedHash(String text, String stored) {
        try {
            int colon = stored == null ? -1 : stored.indexOf(':');
            byte[] salt = new byte[16];
            if (colon > 0) {
                salt = HexConverter.hexStringToBinary(stored.substring(0, colon));
            } else {
                new SecureRandom().nextBytes(salt);
            }
            PBEKeySpec spec = new PBEKeySpec(text.toCharArray(), salt, ITERATIONS, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return HexConverter.binaryToHexString(salt) + ":" + HexConverter.binaryToHexString(hash);
        } catch (Exception e) {
            LogUtils.oe("getSaltedHash", e);
            return null;
        }
    }
}

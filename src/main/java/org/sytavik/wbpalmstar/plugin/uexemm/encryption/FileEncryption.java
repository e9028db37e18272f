/*
 * Applies RC4 with one fixed key to a whole file, either in place or into another file. Because
 * RC4 is its own inverse, encrypting and decrypting are the same operation.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

/** RC4 over the whole file; each method is true on success. */
public class FileEncryption {
    /**
     * Files written with this key can only be read back with the same key.
     */
    private static final String KEY = "RC4_KEY_PLACEHOLDER";

    public static boolean encryptFile(File file) {
        return crypt(file, file);
    }

    public static boolean decryptFile(File file) {
        return crypt(file, file);
    }

    /** Decrypts src into dst, leaving src as it is. */
    public static boolean decryptFileInCoverly(File src, File dst) {
        return crypt(src, dst);
    }

    private static boolean crypt(File src, File dst) {
        try {
            // The whole file is read and closed before the output stream opens. This matters when
            // src and dst are the same file, because opening the output truncates it.
            RandomAccessFile in = new RandomAccessFile(src, "r");
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            in.close();
            FileOutputStream out = new FileOutputStream(dst);
            out.write(RC4Encryption.os_decrypt(data, data.length, KEY));
            out.close();
            return true;
        } catch (IOException e) {
            LogUtils.oe("FileEncryption", e);
            return false;
        }
    }
}

/*
 * Unit checks for helpers below the plug-in: path forms in EMMDataMgr, URL extensions in
 * FileUtils, JSON insertion in StringUtils and in-place encryption with separate decryption in
 * FileEncryption. The tests are independent and use the Robolectric application only for its
 * context and files directory.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.FileEncryption;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMDataMgr;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.StringUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

@RunWith(RobolectricTestRunner.class)
public class EMMDataLayerTest {

    @Test
    public void parsePathForms() {
        Context ctx = RuntimeEnvironment.getApplication();
        EMMWWidgetData w = new EMMWWidgetData();
        w.m_appId = "app1";
        assertEquals("/sdcard/a.txt", EMMDataMgr.parsePath(ctx, w, "/sdcard/a.txt"));
        assertEquals("/sdcard/a.txt", EMMDataMgr.parsePath(ctx, w, "file:///sdcard/a.txt"));
        String wgt = EMMDataMgr.parsePath(ctx, w, "wgt://doc/a.txt");
        assertTrue(wgt, wgt.startsWith(ctx.getFilesDir().getAbsolutePath()) && wgt.endsWith("/app1/doc/a.txt"));
        assertEquals("", EMMDataMgr.parsePath(ctx, w, "res://a.txt"));
        assertEquals("", EMMDataMgr.parsePath(ctx, w, "a.txt"));
    }

    @Test
    public void fileExtensionAndJsonPut() throws Exception {
        // The extension comes from the last path segment before the query, so "p.1.zip?v=2.0"
        // gives zip. A dot only in the query, or no dot at all, falls back to the given default.
        assertEquals("zip", FileUtils.getFileExtension("http://h.cn/dl/p.1.zip?v=2.0", "apk"));
        assertEquals("apk", FileUtils.getFileExtension("http://h.cn/dl/get?f=a.zip", "apk"));
        assertEquals("apk", FileUtils.getFileExtension("http://h.cn/dl/pkg", "apk"));
        // putString adds the key and keeps existing keys such as status, and returns null for null
        // input.
        JSONObject json = new JSONObject(StringUtils.putString("{\"status\":\"ok\"}", "isOfflineLogin", "true"));
        assertEquals("ok", json.getString("status"));
        assertEquals("true", json.getString("isOfflineLogin"));
        assertNull(StringUtils.putString(null, "k", "v"));
    }

    @Test
    public void encryptThenDecryptToAnotherFileLeavesSource() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File src = new File(dir, "plain.txt");
        File dst = new File(dir, "out/plain.txt");
        // Multi-byte UTF-8 text makes the round trip be checked byte for byte.
        byte[] plain = "企业移动管理 data".getBytes("UTF-8");
        FileOutputStream out = new FileOutputStream(src);
        out.write(plain);
        out.close();
        // Encryption rewrites src in place, so its bytes must differ from the plaintext
        // afterwards.
        assertTrue(FileEncryption.encryptFile(src));
        byte[] encrypted = read(src);
        assertFalse(Arrays.equals(plain, encrypted));
        dst.getParentFile().mkdirs();
        // Decrypting writes plaintext to dst and leaves src's encrypted bytes unchanged; a missing
        // source returns false.
        assertTrue(FileEncryption.decryptFileInCoverly(src, dst));
        assertTrue(Arrays.equals(plain, read(dst)));
        assertTrue(Arrays.equals(encrypted, read(src)));
        assertFalse(FileEncryption.decryptFileInCoverly(new File(dir, "missing"), dst));
    }

    private static byte[] read(File f) throws Exception {
        RandomAccessFile in = new RandomAccessFile(f, "r");
        // Sized from the file length so readFully fills the array exactly.
        byte[] b = new byte[(int) in.length()];
        in.readFully(b);
        in.close();
        return b;
    }
}

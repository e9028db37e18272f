/*
 * Reads face_console_config.json from the assets on the first getInstance call and keeps the
 * parsed ConsoleConfig for the life of the process.
 */
package com.baidu;

import android.content.Context;

import com.baidu.model.ConsoleConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.sytavik.wbpalmstar.engine.DataHelper;

/** Gives the console configuration that ships in the app's assets. */
public class ConsoleConfigManager {
    private static final String CONFIG_FILE = "face_console_config.json";
    private static ConsoleConfigManager sInstance;
    private final ConsoleConfig mConfig;

    /**
     * The asset is decoded as UTF-8 and mapped by Gson. A missing or unreadable file becomes an
     * IllegalStateException, so no instance ever exists without a config.
     */
    private ConsoleConfigManager(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            mConfig = DataHelper.gson.fromJson(new InputStreamReader(in, "UTF-8"), ConsoleConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    /**
     * Synchronising makes sure the file is parsed once even when threads race; the context passed
     * to later calls is ignored.
     */
    public static synchronized ConsoleConfigManager getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context means no activity is held by the static instance.
            sInstance = new ConsoleConfigManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public ConsoleConfig getConfig() {
        return mConfig;
    }
}

// Stand-in for the hybrid-app engine's shared helpers (the engine is the host program and is not rebuilt).
package org.sytavik.wbpalmstar.engine;

import com.google.gson.Gson;

public class DataHelper {
    public static final Gson gson = new Gson();
}

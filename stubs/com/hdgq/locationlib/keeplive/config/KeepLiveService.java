// Stand-in for the hdgq location SDK's keep-alive work callbacks (not served).
package com.hdgq.locationlib.keeplive.config;

public interface KeepLiveService {
    void onWorking();

    void onStop();
}

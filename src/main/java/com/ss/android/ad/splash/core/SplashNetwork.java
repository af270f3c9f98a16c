package com.ss.android.ad.splash.core;

import java.io.File;

import com.ss.android.ad.splash.SplashAdData;
import com.ss.android.ad.splash.SplashDataStore;
import com.ss.android.ad.splash.utils.SplashAdUtils;

/**
 * Network access of the splash ads, through the data store the app set.
 */
public class SplashNetwork {
    private final SplashDataStore dataStore;

    SplashNetwork(SplashDataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * The response of the ad request, or null when it failed.
     */
    public SplashAdData loadAdData(String url) {
        return dataStore.loadExtras(url);
    }

    /**
     * Downloads a material to its local file; type 1 is an image, 2 a video.
     */
    public boolean downloadMaterial(String url, String fileName, int type) {
        String localPath = SplashAdUtils.getLocalPath(url);
        if (localPath == null) {
            return false;
        }
        File dir = new File(localPath).getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        return dataStore.saveData(url, localPath, type);
    }
}

/*
 * Path and timeout constants computed once, in a static initializer when the class is first
 * loaded. The video directories are nested under the app files directory from AppFilesHolder, and
 * the two hidden subfolders sit beside each other under ugc_video. timeoutMs takes getTimeout's
 * value at load time, so later changes to the publish state do not change it.
 */
package com.ss.android.media;

import android.os.Environment;

import com.ss.android.article.ugc.callback.UgcPublishState;
import com.ss.android.article.ugc.core.appfiles.AppFilesHolder;
import com.ss.android.ugc.facade.UgcFacade;

public class MediaPaths
{
	private static final String externalStorageDir;
    public static final int timeoutMs;
    private static final String baseDir;
    public static final String ugcVideoDir;
    public static final String ssVideoDir;
    public static final String ssVideoCacheDir;
	static {
        // 取出所有要用到的地址
        externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		baseDir = AppFilesHolder.getFilesDirPath();
        // For a files directory <base> this gives <base>/ugc_video/, then
        // <base>/ugc_video/.ssvideo/ and <base>/ugc_video/.ssvideo_cache/.
        ugcVideoDir = baseDir + "/ugc_video/";
        ssVideoDir = ugcVideoDir + ".ssvideo/";
        ssVideoCacheDir = ugcVideoDir + ".ssvideo_cache/";
        // Fixed at class load; callers who need the current value must call getTimeout directly.
        timeoutMs = getTimeout();
	}
	
	/**
	 * The max record time times 1000 ms is used only above 3000. Example: 5 gives 5000; 3 or fewer, or no
	 * publish state, gives 30000.
	 */
	public static int getTimeout() {
        UgcPublishState ss = UgcFacade.getInstance().getPublishState();
        if (ss != null) {
            int ms = ss.getMaxRecordTime() * 1000;
            if (ms > 3000) {
                return ms;
            }
        }
        return 30000; 
	}
}

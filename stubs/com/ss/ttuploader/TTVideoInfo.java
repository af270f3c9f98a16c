// Stand-in for the maker's native video upload engine, which no registry serves: it cannot upload, so every upload ends in the failure callback.
package com.ss.ttuploader;

public class TTVideoInfo {
    public String mVideoId;
    public String mCoverUrl;
    public long mErrcode;

    public TTVideoInfo(String videoId, String coverUrl, long errcode) {
        mVideoId = videoId;
        mCoverUrl = coverUrl;
        mErrcode = errcode;
    }
}

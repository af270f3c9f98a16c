// Stand-in for the maker's native video upload engine, which no registry serves: it hands the file on to okhttp, to the server's upload call.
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

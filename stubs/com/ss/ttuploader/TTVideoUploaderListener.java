// Stand-in for the maker's native video upload engine, which no registry serves: it hands the file on to okhttp, to the server's upload call.
package com.ss.ttuploader;

/**
 * The uploader's listener. onStateChanged hears a state: action 0 is complete, 1 is progress
 * (current in percent), 2 is failure. onLog hears a log line.
 */
public interface TTVideoUploaderListener {
    void onStateChanged(int action, long current, TTVideoInfo info);

    void onLog(int bitrate, int step, String err);
}

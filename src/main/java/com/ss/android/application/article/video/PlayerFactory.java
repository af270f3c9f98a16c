/*
 * Lazily created singleton that builds PlayerHolder records. Each call wraps a new TTVideoPlayer
 * and stores the requested type unchanged; the supported-type list holds only 2.
 */
package com.ss.android.application.article.video;

import android.content.Context;

import org.json.JSONArray;

import com.ss.android.ttvideo.wrapper.TTVideoPlayer;

public class PlayerFactory {
    private static PlayerFactory instance;

    private PlayerFactory() {
    }

    public PlayerHolder createPlayer(Context context, int playerType) {
        return new PlayerHolder(playerType, new TTVideoPlayer(context));
    }

    public static PlayerFactory getInstance() {
        if(instance == null) {
            instance = new PlayerFactory();
        }
        return instance;
    }

    public int[] getSupportedTypes() {
        return new int[] {2};
    }

    public JSONArray getDecoderOptions() {
        return TTVideoPlayer.getOptions();
    }
}

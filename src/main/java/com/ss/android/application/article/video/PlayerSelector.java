/*
 * Lazily created singleton that picks how a player is built. When necessary is true, it resolves a
 * type against PlayerFactory's supported list and wraps it in an AsyncMediaPlayer; otherwise it
 * returns the factory's player directly.
 */
package com.ss.android.application.article.video;

import android.content.Context;

import org.json.JSONArray;

public class PlayerSelector {
    private static PlayerSelector instance;

    private PlayerSelector() {
    }

    public static PlayerSelector getInstance() {
        if (instance == null) {
            instance = new PlayerSelector();
        }
        return instance;
    }

    public PlayerHolder createPlayer(Context context, boolean necessary, int playerType) {

        if (necessary) {
            int type = 1;
            int supportedTypes[] = PlayerFactory.getInstance().getSupportedTypes();
            if (supportedTypes != null) {
                // With one supported type, that type wins whatever was requested: the factory
                // lists only {2}, so a request for 1 resolves to 2.
                if (supportedTypes.length == 1) {
                    type = supportedTypes[0];
                } else {
                    boolean supportedHard = false;
                    boolean supportedSoft = false;
                    int matchedType = 0;
                    for (int itemType : supportedTypes) {
                        if (itemType == playerType) {
                            matchedType = playerType;
                        }
                        if (itemType == 2) {
                            supportedHard = true;
                        } else if (itemType == 1) {
                            supportedSoft = true;
                        }
                    }
                    // fall back when the requested type 2 is not among the supported types
                    if (playerType == 2 && !supportedHard && supportedSoft) {
                        // For example, supported {1, 3} with a request for 2 resolves to 1, and
                        // supported {3} alone would not reach this branch.
                        type = 1;
                    } else if (playerType == 2
                            && !supportedHard && !supportedSoft) {
                        type = 0;
                    } else {
                        // Otherwise the request is used if it is listed and 0 if not: with
                        // supported {1, 3}, a request for 3 gives 3 and a request for 4 gives 0.
                        type = matchedType;
                    }
                }
            } else {
                type = 0;
            }

            // The resolved type becomes the decode argument, so the real player is created later
            // on the wrapper's worker thread; the holder records that resolved type.
            AsyncMediaPlayer mp = new AsyncMediaPlayer(context, type);
            return new PlayerHolder(type, mp);
        } else {
            // A plain factory player built on the caller's thread, with the requested type passed
            // through unchanged.
            return PlayerFactory.getInstance().createPlayer(context, playerType);
        }
    }

    public JSONArray getPlayerOptions() {
        return PlayerFactory.getInstance().getDecoderOptions();
    }
}

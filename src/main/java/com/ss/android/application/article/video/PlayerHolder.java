/*
 * Pairs a player with the type number it was created under, as filled in by PlayerFactory and
 * PlayerSelector.
 */
package com.ss.android.application.article.video;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerHolder {
    public int type;
    public IMediaPlayer player;

    public PlayerHolder(int type, IMediaPlayer player) {
        this.type = type;
        this.player = player;
    }


}

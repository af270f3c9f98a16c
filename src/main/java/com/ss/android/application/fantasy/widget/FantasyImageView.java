/*
 * Loads an image URL into this view through ImageLoader. Depending on a flag set beforehand, it
 * loads either a circular crop or a plain image that uses the stored placeholder resource.
 */
package com.ss.android.application.fantasy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.uilib.base.SSImageView;

public class FantasyImageView extends SSImageView{


    private String url = "";
    /**
     * Stays -1 until setPlaceHolderImage runs. It is passed to ImageLoader only on the
     * non-circular path.
     */
    private int placeHolder = -1;
    private boolean roundAsCircle=false;

    public FantasyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlaceHolderImage(int res) {
        placeHolder = res;
        // Also sets the background, so the placeholder shows before any URL is loaded.
        setBackgroundResource(res);
    }

    public void setRoundAsCircle(boolean roundAsCircle){
        this.roundAsCircle=roundAsCircle;
    }

    public void setUrl(String url) {
        this.url = url;
        // The flag is read only here, so it must be set before setUrl; changing it later does not
        // reload the image.
        if(roundAsCircle){
            ImageLoader.loadCircleImage(getContext(), this.url, this, 0);

        }else{
            ImageLoader.loadImage(getContext(), this.url, this, placeHolder);

        }
    }
}

/*
 * Binds a short-video topic tile: a tall cover image sized from a third of the screen width, and a
 * formatted view count. Both views are found on first use and cached on the holder. The same
 * layout serves both the normal and the video layout ids.
 */
package com.ss.android.application.article.feed.item;

import android.widget.ImageView;
import android.view.View;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.feed.ArticleItemViewHolder;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

public class ShortVideoTopicCard extends ArticleItemViewHolder {
    // Views this card finds in its own layout.
    private ImageView topicImage;
    public ShortVideoTopicCard(ViewGroup parent, ArticleListAdapter adapter, Context applicationContext, ConnectivityMonitor connectivityMonitor, ArticleListAdapter.CellActionListener listener, ActionSender sender, int styleId, TimeFormatter timeFormatter, int paddingOne, int paddingTwo, int paddingThree, int paddingFour) {

        super(parent, adapter, applicationContext, connectivityMonitor, listener, sender, styleId, timeFormatter, paddingOne, paddingTwo, paddingThree, paddingFour);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_short_video_topic;
    }

    @Override
    protected int getVideoLayoutResId() {
        return R.layout.feed_item_short_video_topic;
    }

    @Override
    public void bindFunctionDirect() {
        if (viewCountText == null) {
            viewCountText = (TextView) rootView.findViewById(R.id.topic_item_view_count);
        }

        // ArticleUtils formats the count, which String.format then inserts into the view_count
        // string resource.
        String strViewCount = ArticleUtils.formatCount(context, feedArticle.mViewCount);
        viewCountText.setText(String.format(context.getResources().getString(com.ss.android.ad.R.string.view_count), strViewCount));
    }

    @Override
    protected void bindImageCard() {
        if (topicImage == null) {
            topicImage = (ImageView) rootView.findViewById(R.id.topic_image);
        }

        // a third of the screen wide, 192:119 tall
        int width = (ViewUtils.getScreenWidth(context) / 3);
        // Integer math: on a 1080 px wide screen, width is 360 and height is 360 * 192 / 119 =
        // 580, with the fraction dropped. The height is set on the root and also passed to the
        // image load.
        int height = (width * 192 / 119);
        ViewUtils.setLayoutSize(rootView, -3, height);

        ImageInfo imageInfo = feedArticle.mLargeImage;
        // The tag is set even when the image info is null, so info from an earlier article bound
        // to this holder does not remain.
        topicImage.setTag(com.ss.android.media.R.id.tag_image_info, imageInfo);
        // Without a large image, no load is started and the view keeps whatever it last showed.
        if (imageInfo != null) {
            ImageLoader.loadImage(context, ImageUrls.fromImageInfo(imageInfo), topicImage,
                    R.color.c1, null, width, height, false);
        }
    }
}

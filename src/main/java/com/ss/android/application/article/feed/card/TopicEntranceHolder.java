/*
 * Binds one topic (forum) cell into the entrance card: a hashtag title, a view count line, a cover
 * image half the screen wide, and an optional coloured tag with icon. Tapping the card opens
 * ShortVideoTopicDetailActivity with the forum's fields as extras. It also keeps per-topic viewing
 * time through the shared TopicDurationTracker, keyed by forumKey: trackEnter stamps the start and
 * opens an entry, and reportDuration adds the elapsed time. bindViews must run before bind, and
 * the tracking calls use the forumKey that bind last set.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.ShortVideoTopicDetailActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.TopicDurationTracker;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class TopicEntranceHolder extends Impression {
	private Context context;
	private View rootView;
	private SSImageView imageView;
	private TextView titleView;
	private TextView viewCountView;
	private TextView tagTextView;
	private SSImageView tagIconView;
	private View tagView;
	/**
	 * Duration-tracking key: the forum name, or the forum id as text when the name is empty; it
	 * stays null until bind sees forumData.
	 */
	private String forumKey;
	/**
	 * Wall-clock millis set by trackEnter; reportDuration measures from this value.
	 */
	private long enterTime;

	public TopicEntranceHolder(Context context) {
		this.context = context;
	}

	protected void bindViews(View view) {
		rootView = view;
		titleView = (TextView) view.findViewById(R.id.ugc_topic_title);
		viewCountView = (TextView) view.findViewById(R.id.ugc_topic_view_count);
		tagTextView = (TextView) view.findViewById(R.id.ugc_topic_tag_text);
		tagIconView = (SSImageView) view.findViewById(R.id.ugc_topic_tag_icon);
		tagView = view.findViewById(R.id.ugc_topic_tag);
		imageView = (SSImageView) view.findViewById(R.id.large_image);
	}

	/**
	 * When forumData is null nothing is touched, so the views keep whatever the previously bound
	 * cell left in them.
	 */
	public void bind(final CellRef cell) {
		if (cell.forumData != null) {
			// For example, an empty name with forumId 42 gives the key "42".
			forumKey = TextUtils.isEmpty(cell.forumData.forumName) ? "" + cell.forumData.forumId
					: cell.forumData.forumName;

			setHashtagText(
					context.getResources().getColor(com.ss.android.media.R.color.c6),
					cell.forumData.forumName, titleView);

			String viewCount = ArticleUtils.formatCount(context, cell.forumData.viewCount);
			viewCountView.setText("- "
					+ String.format(context.getResources().getString(com.ss.android.ad.R.string.view_count),
							viewCount)
					+ " -");

			if (cell.forumData.imageInfo != null) {

				// Half the screen width, e.g. 540 px on a 1080 px screen; passing
				// Integer.MAX_VALUE as the cap lets the height follow the aspect ratio uncapped.
				int imgWidth = ViewUtils.getScreenWidth(context) / 2;
				int imgHeight = computeImageHeight(cell.forumData.imageInfo, imgWidth, Integer.MAX_VALUE);
				// The root view takes the image's size, so the card matches its cover.
				ViewUtils.setLayoutSize(rootView, imgWidth, imgHeight);
				imageView.setTag(com.ss.android.media.R.id.tag_image_info, cell.forumData.imageInfo);
				ImageLoader.loadImage(context,
						ImageUrls.fromImageInfo(cell.forumData.imageInfo),
						imageView,
						R.drawable.simple_image_holder_listpage, null, imgWidth,
						imgHeight, false);
			}

			// topic tag
			if (!TextUtils.isEmpty(cell.forumData.tabName)) {
				ViewUtils.setVisibility(tagView, View.VISIBLE);
				tagTextView.setText(cell.forumData.tabName);

				int tagColor = context.getResources().getColor(R.color.c8);
				if (!TextUtils.isEmpty(cell.forumData.tabColor)) {
					// Only strings starting with '#' are parsed; a malformed value makes
					// parseColor throw, and the default c8 colour stays.
					if (cell.forumData.tabColor.charAt(0) == '#') {
						try {
							tagColor = Color.parseColor(cell.forumData.tabColor);
						} catch (Exception e) {
							// ignore, use default color
						}
					}
				}

				Drawable tagDrawable = tagView.getBackground();
				// The tint applies only when the tag's background is a GradientDrawable; other
				// backgrounds keep their own colour.
				if (tagDrawable instanceof GradientDrawable) {
					((GradientDrawable) tagDrawable).setColor(tagColor);
				}

				if (!TextUtils.isEmpty(cell.forumData.tabIcon)) {
					ViewUtils.setVisibility(tagIconView, View.VISIBLE);
					ImageLoader.loadImage(context, cell.forumData.tabIcon, tagIconView,
							0, new ImageLoader.ImageLoadCallback() {
								@Override
								public void onSuccess(int w, int h) {
								}

								@Override
								public void onFailed() {
									// A failed icon load hides the icon, so the tag shows text
									// only.
									ViewUtils.setVisibility(tagIconView, View.GONE);
								}
							});
				} else {
					ViewUtils.setVisibility(tagIconView, View.GONE);
				}
			} else {
				ViewUtils.setVisibility(tagView, View.GONE);
			}

			// A new listener is set on each bind and captures this cell, so a tap opens the detail
			// screen for the cell bound last.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShortVideoTopicDetailActivity.class);
					if (cell.forumData != null) {
						intent.putExtra("forum_id", cell.forumData.forumId);
						intent.putExtra("forum_name", cell.forumData.forumName);
						intent.putExtra("view_count", cell.forumData.viewCount);
						intent.putExtra("desc", cell.forumData.desc);
						intent.putExtra("avatar_url", cell.forumData.avatarUrl);
						intent.putExtra("banner_url", cell.forumData.bannerUrl);
						context.startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Prefixes the name with "# " and colours just those two characters; an empty or null name
	 * leaves the TextView's text unchanged.
	 */
	public static void setHashtagText(int color, String name, TextView titleView) {
		if (!TextUtils.isEmpty(name)) {
			SpannableStringBuilder sb = new SpannableStringBuilder("# " + name);
			sb.setSpan(new ForegroundColorSpan(color), 0, "# ".length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(sb);
		}
	}

	/**
	 * Scales the source height to the target width, then caps it at maxHeight. For example, an
	 * 800x600 image at width 540 gives 600*540/800 = 405. Returns 0 when the info is null or
	 * either width is not positive.
	 */
	private int computeImageHeight(ImageInfo imageInfo, int imgWidth, int maxHeight) {
		int imgHeight = 0;
		if (imageInfo != null && imgWidth > 0 && imageInfo.mWidth > 0) {
			imgHeight = (imageInfo.mHeight * imgWidth) / imageInfo.mWidth;
			if (imgHeight > maxHeight) {
				imgHeight = maxHeight;
			}
		}
		return imgHeight;
	}

	public void onShow() {

	}

	public void onHide() {

	}

	public void trackEnter(EventParams helper) {
		enterTime = System.currentTimeMillis();
		// enterTime is stamped even when helper is null. A tracker entry is opened only once per
		// forumKey, taking enter_from, category_name and view_tab from the event params.
		if (helper != null && !TopicDurationTracker.getInstance().hasEntry(forumKey)) {
			String enterFrom = (String) helper.getParam("enter_from", 2);
			String categoryName = (String) helper.getParam("category_name", 2);
			String categoryTab = (String) helper.getParam("view_tab", 2);
			TopicDurationTracker.getInstance().startTracking(forumKey, enterFrom, categoryName, categoryTab);
		}
	}

	public void reportDuration() {
		// The time since the last trackEnter is added to the entry for forumKey.
		long duration = System.currentTimeMillis() - enterTime;
		TopicDurationTracker.getInstance().addDuration(forumKey, duration);
	}
}

package com.ss.android.application.app.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.nativeprofile.launch.ProfileLauncher;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackAdapter extends RecyclerView.Adapter {

    private Context context;
    private ImageClickListener callback;
    /**
     * Pinned items come first, then fetched ones; getItemViewType and bindHolder both index into
     * this list.
     */
    private List<FeedbackItem> items = new ArrayList();
    /**
     * One formatter is shared by every holder's bind; it renders month-day hour:minute in the
     * device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used only as a source of colour in linkify, which builds a new span for each link,
         * because setting one span object again on a Spannable moves it instead of adding a second
         * copy.
         */
        private final ForegroundColorSpan sourceColorSpan;
        protected SSImageView avatar;
        protected TextView text;
        protected SSImageView image;
        protected TextView time;

        /**
         * Set on every bind, so the click listeners below act on whichever item the recycled
         * holder last showed.
         */
        protected FeedbackItem item;
        /**
         * Passes a null backup list; FeedbackFragment.onImageClick then builds a one-image list
         * from the selected URL.
         */
        protected View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onImageClick(item.imageUrl, null, image);
                }
            }
        };
        /**
         * Opens the profile of the account held by SocialAccountManager, not the item's author; a
         * user id of zero or less does nothing.
         */
        protected View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long userId = SocialAccountManager.getInstance().getUserId();
                if (userId > 0) {
                    String userName = SocialAccountManager.getInstance().getUserName();
                    String avatarUrl = SocialAccountManager.getInstance().getAvatarUrl();
                    ProfileLauncher.getInstance().openProfile(context,
                            userId, avatarUrl,
                            userName, "feedback_page", "feedback_page",
                            null);
                }
            }
        };

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            text = itemView.findViewById(com.facebook.ads.R.id.text);
            image = itemView.findViewById(com.facebook.ads.R.id.image);
            time = itemView.findViewById(com.facebook.ads.R.id.time);

            sourceColorSpan = new ForegroundColorSpan(context.getResources().getColor(com.ss.android.media.R.color.source_icon_color_style_green));
        }

        protected void bind(FeedbackItem item) {
            this.item = item;
            if (!TextUtils.isEmpty(item.imageUrl)) {
                image.setVisibility(View.VISIBLE);
                // Image width is the screen width minus 136dp, and height keeps the source aspect
                // ratio; e.g. a 1080px screen at density 3 gives 1080 − 408 = 672, so an 800×600
                // image becomes 672×504. Multiplying before dividing keeps integer precision.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(context, 136));
                int height = item.imageHeight * width / item.imageWidth;
                image.getLayoutParams().width = width;
                image.getLayoutParams().height = height;
                // The layout params were changed in place, so a new layout pass is needed for the
                // new size to apply.
                image.requestLayout();
                ImageLoader.loadImage(context, item.imageUrl,
                        image,
                        4, R.drawable.simple_image_holder_listpage, 0, false);
            } else {
                image.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.content)) {
                text.setVisibility(View.VISIBLE);
                setLinkText(text, item.content);
            } else {
                text.setVisibility(View.GONE);
            }
            // The listeners are the holder's own instances, so setting them on every bind adds no
            // new objects.
            image.setOnClickListener(imageClickListener);
            avatar.setOnClickListener(avatarClickListener);
            // Timestamps are in seconds; the long literal keeps the multiplication in long before
            // it reaches Date's milliseconds.
            time.setText(dateFormat.format(new Date(item.timestamp * 1000L)));
        }

        /**
         * Called by bindHolder right after bind, so it overrides any visibility from the layout.
         */
        protected void setTimeVisible(boolean visible) {
            time.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private void setLinkText(TextView view, final String feedbackText) {
            if (!feedbackText.contains("http://") && !feedbackText.contains("https://")) {
                view.setText(feedbackText);
            } else {
                view.setText(linkify(feedbackText));
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        /**
         * Each match gets three spans over the same range: an underline, the green colour, and a
         * click handler that opens BrowserActivity with the matched text as its data URI and an
         * empty title.
         */
        private SpannableStringBuilder linkify(final String feedbackText) {
            SpannableStringBuilder spanString = new SpannableStringBuilder();
            spanString.append(feedbackText);
            String regex = "\\(?\\b(http(s)?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(feedbackText);
            while (matcher.find()) {
                // Held in a final local so each anonymous ClickableSpan keeps its own URL.
                final String url = matcher.group();
                spanString.setSpan(new UnderlineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(sourceColorSpan.getForegroundColor()), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (context != null) {
                            Intent intent = new Intent(context, BrowserActivity.class);
                            intent.setData(Uri.parse(url));
                            intent.putExtra("title", "");
                            context.startActivity(intent);
                        }
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return spanString;
        }
    }

    /**
     * Fills the user-side layout and, after the common bind, loads the item's avatarUrl as a
     * circle image.
     */
    public class UserViewHolder extends MessageViewHolder {
        public UserViewHolder(Context context, ViewGroup parent) {
            // Inflating against the parent without attaching lets RecyclerView add the view itself
            // while using the parent's layout params.
            super(LayoutInflater.from(context).inflate(R.layout.feedback_item_user, parent, false));
        }

        @Override
        protected void bind(FeedbackItem item) {
            super.bind(item);
            ImageLoader.loadCircleImage(context, item.avatarUrl, avatar, R.drawable.headportrait_loading);
        }
    }

    /**
     * Fills the server-side layout and always shows a fixed drawable as the avatar, whatever the
     * item holds.
     */
    public class ServerViewHolder extends MessageViewHolder {
        public ServerViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.feedback_item_server, parent, false));
        }

        @Override
        protected void bind(FeedbackItem item) {
            super.bind(item);
            avatar.setImageResource(R.drawable.ic_topbuzz_feedback);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever builds MessageViewHolder subclasses.
        bindHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(ImageClickListener listener) {
        callback = listener;
    }

    /**
     * Both lists are copied into the adapter's own list, so later changes to the caller's lists do
     * not show until the next call.
     */
    public void refreshItems(List<FeedbackItem> incomingList, List<FeedbackItem> staticList) {
        items.clear();
        items.addAll(staticList);
        items.addAll(incomingList);
        notifyDataSetChanged();
    }

    /**
     * Type 0 maps to the user holder, and types 1 and 2 both map to the server holder.
     */
    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new UserViewHolder(parent.getContext(), parent);
                break;
            case 1:
                holder = new ServerViewHolder(parent.getContext(), parent);
                break;
            case 2:
                holder = new ServerViewHolder(parent.getContext(), parent);
                break;
        }
        return holder;
    }

    /**
     * The last item always shows its time, and any other item shows it only when the next item is
     * more than 60 seconds later. For example, 1000→1061 shows it but 1000→1060 hides it, so only
     * the last message in a quick burst is stamped.
     */
    public void bindHolder(MessageViewHolder holder, int pos) {
        holder.bind(items.get(pos));
        boolean showTime = true;
        if (pos < items.size() - 1) {
            FeedbackItem currentItem = items.get(pos);
            FeedbackItem nextItem = items.get(pos + 1);
            showTime = nextItem.timestamp - currentItem.timestamp > 60;
        }
        holder.setTimeVisible(showTime);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type field is what createHolder switches on.
        return items.get(position).type;
    }
}

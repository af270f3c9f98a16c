/*
 * Builds the view tree for the notification popup from a layout and fills it with a title, HTML
 * content, an optional large image, an icon and three click handlers. Callers set values on
 * NotifyPopupViewBuilder, whose build creates the view, copies the values into it and binds them
 * in one step. The caller then takes the root from getView. The builder copies its values at build
 * time, so setters called afterwards do not change a view that is already built.
 */
package com.ss.android.application.app.notify.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class NotifyPopupView {
    private Context context;
    private View rootView;
    private View floatView;
    private TextView dismissButton;
    private TextView actionButton;
    private TextView configButton;

    private TextView emptyImage;
    private ImageView largeImage;
    private ImageView iconImage;
    private TextView titleView;
    private TextView contentView;
    private View contentContainer;

    private String titleText;
    private Bitmap bitmap;
    private int iconRes;
    private View.OnClickListener dismissListener;
    private View.OnClickListener actionListener;
    private View.OnClickListener configListener;
    private String contentText;

    protected NotifyPopupView(Context context) {
        this.context = context;
        // Inflated without a parent, so the root's layout params are left to whatever dialog or
        // window it is placed in.
        rootView = LayoutInflater.from(context).inflate(R.layout.notify_popup_window, null);
        floatView = rootView.findViewById(R.id.float_view);
        dismissButton = (TextView) rootView.findViewById(R.id.btn_dismiss);
        actionButton = (TextView) rootView.findViewById(R.id.btn_action);
        configButton = (TextView) rootView.findViewById(R.id.btn_config);
        emptyImage = (TextView) rootView.findViewById(R.id.empty_image);
        largeImage = (ImageView) rootView.findViewById(R.id.large_image);
        iconImage = (ImageView) rootView.findViewById(com.facebook.ads.R.id.icon);
        titleView = (TextView) rootView.findViewById(com.facebook.ads.R.id.title);
        contentView = (TextView) rootView.findViewById(R.id.content);
        contentContainer = rootView.findViewById(R.id.content_container);
    }

    /**
     * Runs once from build, after every field has been copied, and turns the stored values into
     * view state.
     */
    protected void bindContent() {
        // 数据加载
        setTextSafely(contentView, contentText);
        // A null or empty title falls back to the app name string resource.
        if (!StringUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        } else {
            titleView.setText(context.getString(com.ss.android.ad.R.string.app_name));
        }

        // With a bitmap, the large image is shown and the emptyImage placeholder is hidden; with
        // no bitmap, the reverse.
        if (bitmap != null) {
            ViewUtils.setVisibility(largeImage, View.VISIBLE);
            ViewUtils.setVisibility(emptyImage, View.GONE);

            largeImage.setImageBitmap(bitmap);
        } else {
            ViewUtils.setVisibility(largeImage, View.GONE);
            ViewUtils.setVisibility(emptyImage, View.VISIBLE);
        }

        // Only a positive resource id is applied. The builder default of 0 keeps whatever icon the
        // layout sets.
        if (iconRes > 0) {
            iconImage.setImageResource(iconRes);
        }

        // 事件处理
        dismissButton.setOnClickListener(dismissListener);
        // The action listener is also set on the float view and the content container, so a tap on
        // any of these three views acts the same.
        actionButton.setOnClickListener(actionListener);
        configButton.setOnClickListener(configListener);
        floatView.setOnClickListener(actionListener);
        contentContainer.setOnClickListener(actionListener);
    }

    /**
     * Null or empty text returns before touching the view, which keeps the layout's own text. If
     * the HTML parse throws, the raw string is shown instead.
     */
    private void setTextSafely(TextView textView, String html) {
        if (textView == null || TextUtils.isEmpty(html)) {
            return;
        }
        try {
            textView.setText(NotifyMessage.fromHtml(html));
        } catch (Exception e) {
            textView.setText(html);
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Collects values for one popup. Each setter returns the builder for chaining, and nothing is
     * applied until build.
     */
    public static class NotifyPopupViewBuilder {
        private Context context;
        private String title;
        private String content;
        private Bitmap bitmap;
        private int iconRes;
        private View.OnClickListener dismissListener;
        private View.OnClickListener actionListener;
        private View.OnClickListener configListener;

        public NotifyPopupViewBuilder(Context context) {
            // Only the application context is kept, so the builder holds no activity. The argument
            // must be non-null.
            this.context = context.getApplicationContext();
        }

        /**
         * Each call inflates a new view, so one builder can produce several independent popups.
         */
        public NotifyPopupView build() {
            NotifyPopupView view = new NotifyPopupView(context);
            view.titleText = title;
            view.contentText = content;
            view.bitmap = bitmap;
            view.iconRes = iconRes;
            view.dismissListener = dismissListener;
            view.actionListener = actionListener;
            view.configListener = configListener;
            view.bindContent();

            return view;
        }

        public NotifyPopupViewBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotifyPopupViewBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public NotifyPopupViewBuilder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public NotifyPopupViewBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public NotifyPopupViewBuilder setDismissListener(View.OnClickListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public NotifyPopupViewBuilder setActionListener(View.OnClickListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public NotifyPopupViewBuilder setConfigListener(View.OnClickListener configListener) {
            this.configListener = configListener;
            return this;
        }
    }
}

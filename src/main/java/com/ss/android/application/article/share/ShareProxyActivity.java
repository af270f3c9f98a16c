/*
 * Runs one share inside a short-lived activity that opens and closes without animation. A caller
 * builds a ShareSummary, whose constructor already asks the matching ShareHandler to prepare the
 * URL and body. The summary travels in the intent, while the listener is parked in a static soft
 * reference together with a launch timestamp. onCreate claims both, checks the timestamp against
 * the intent, creates a fresh handler and calls execute. Results come back through
 * onActivityResult to handleResult, and a resume with no result in between is reported as
 * UNEXPECTED_RESUME.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ss.android.application.article.article.Article;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透明的代理 Activity，按分享类型交给对应的 ShareHandler 执行分享并接收结果。
 */
public class ShareProxyActivity extends Activity {
    /**
     * Static handoff for the listener, which cannot travel in the intent. Only the latest launch's
     * listener is kept, and a soft reference can be cleared before onCreate reads it, which leaves
     * callback null.
     */
    private static SoftReference<ShareListener> sCallbackRef;
    /**
     * Launch token. It is also written into the intent as "has_callback" and compared in onCreate,
     * so an intent whose time differs from the latest launch is dropped.
     */
    private static long sLaunchTime;

    private ShareListener callback;
    private ShareSummary summary;
    private ShareHandler handler;

    // flag to check whether paused for the case we don't get the onActivityResult callback.
    private boolean paused;

    /**
     * 启动ShareProxyActivity
     */
    public static void start(Context context, Article article, int shareType,
                             int from, BaseDetailActionDialog.PagePosition position, ShareListener listener) {
        launchWithSummary(context, article, shareType, from, position, listener);
    }

    private static void launchWithSummary(Context context, Article article, int shareType,
                                          int from, BaseDetailActionDialog.PagePosition position, ShareListener listener) {
        ShareSummary summary = new ShareSummary(context, article, shareType, from, position);
        launchActivity(context, summary, listener);
    }

    /**
     * The static fields must be set before startActivity, because onCreate reads and clears them.
     * A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one; for an activity
     * context, the transition animation is suppressed instead.
     */
    private static void launchActivity(Context context, ShareSummary summary, ShareListener listener) {
        sCallbackRef = new SoftReference<>(listener);
        sLaunchTime = System.currentTimeMillis();
        Intent intent = new Intent(context, ShareProxyActivity.class);
        intent.putExtra("article", summary);
        intent.putExtra("has_callback", sLaunchTime);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 简单快捷构造启动分享动作。
     *
     * @param shareType 分享类型
     * @param listener  分享监听器
     */
    public static void startShare(Context context, int shareType,
                                  ShareListener listener, String title, String url) {
        Article article = Article.fromShare(url, title);
        ShareSettings shareConfig = ShareSettings.getInstance();
        // sourceCount falls back to 0 when no ShareSettings instance exists.
        int from = shareConfig == null ? 0 : shareConfig.getOneKeyShareToPlatform();
        start(context, article, shareType, from,
                BaseDetailActionDialog.PagePosition.DETAIL_PAGE_BOTTOM_TOOLBAR, listener);
    }

    /**
     * Creates a new handler on each call, so no handler state carries over between shares. MORE
     * and SYSTEM_EXPOSE share SystemShareHandler. Any other type, such as COPY_LINK or
     * ADD_TO_FAVORITE, throws, including when called from the ShareSummary constructor.
     */
    private static ShareHandler createHandler(int shareType) {
        ShareHandler handler;
        switch (shareType) {
            case ShareItem.FACEBOOK:
                handler = new FacebookShareHelper();
                break;
            case ShareItem.TWITTER:
                handler = new TwitterShareHandler();
                break;
            case ShareItem.FACEBOOK_MESSENGER:
                handler = new MessengerShareHelper();
                break;
            case ShareItem.WHATSAPP:
                handler = new WhatsAppShareHandler();
                break;
            case ShareItem.LINE:
                handler = new LineShareHelper();
                break;
            case ShareItem.MESSENGER:
                handler = new SmsShareHelper();
                break;
            case ShareItem.MAIL:
                handler = new EmailShareHelper();
                break;
            case ShareItem.MORE:
            case ShareItem.SYSTEM_EXPOSE:
                handler = new SystemShareHandler();
                break;
            default:
                throw new RuntimeException("unknown share type: " + shareType);
        }
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No pending listener means launchActivity did not start this instance, or the handoff was
        // already consumed before a recreation, so there is nothing to run.
        if (sCallbackRef == null) {
            finish();
            return;
        }

        // Both statics are cleared here, so a later onCreate cannot reuse this launch's listener.
        callback = sCallbackRef.get();
        sCallbackRef = null;
        long launchTime = sLaunchTime;
        sLaunchTime = 0;

        Intent intent = getIntent();
        summary = intent.getParcelableExtra("article");
        long currentTime = intent.getLongExtra("has_callback", -1);
        // For example, a launch at time T stores T both statically and in the intent. If another
        // launch has since stored T2, then T differs from T2 and this instance finishes without
        // sharing.
        if (summary == null || currentTime == -1 || currentTime != launchTime) {
            finish();
            return;
        }

        paused = false;
        // handler is assigned before execute so that onActivityResult can route results to it. A
        // false return from execute means nothing was started.
        handler = createHandler(summary.shareType);

        if (!handler.execute(this, summary, callback)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (handler != null) {
            handler.handleResult(this, summary, callback, requestCode, resultCode, data);
        }
        // Cleared here because onActivityResult runs before onResume; without this, onResume would
        // treat a normal return as a premature close.
        paused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            // case like the share window is closed permaturely, we won't get onActivityResult() callback.. just finish.
            if (callback != null) {
                callback.onShareError(summary, new ShareException(summary.shareType, ShareException.UNEXPECTED_RESUME, "UNEXPECTED_RESUME"));
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also set in the normal case, when the handler's own screen covers this activity;
        // onActivityResult then clears it.
        this.paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static handoff and the instance state, so nothing from this share outlives
        // the activity.
        sLaunchTime = 0;
        sCallbackRef = null;
        this.callback = null;
        this.summary = null;
        this.paused = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including those called by handlers, so closing stays as
        // animation-free as launching.
        overridePendingTransition(0, 0);
    }

    /**
     * prepare runs inside the ShareSummary constructor. execute runs in onCreate and returns false
     * when nothing was started. handleResult receives every activity result this activity gets,
     * and handlers finish the activity themselves when done.
     */
    interface ShareHandler {
        void prepare(Context context, Article article, ShareSummary summary);

        boolean execute(Activity activity, ShareSummary summary, ShareListener listener);

        void handleResult(Activity activity, ShareSummary summary, ShareListener listener, int requestCode, int resultCode, Intent data);
    }

    public static class ShareSummary implements Parcelable {
        public static final int NORMAL_SHARE = 0x00;
        public static final int SILENT_SHARE_POLICY_1 = 0x01;
        public static final int SILENT_SHARE_POLICY_2 = 0x02;

        /**
         * Required by Parcelable; both overrides only delegate to the named helpers.
         */
        public static final Creator<ShareSummary> CREATOR = new Creator<ShareSummary>() {
            public ShareSummary readSummary(Parcel source) {
                return new ShareSummary(source);
            }

            public ShareSummary[] newSummaryArray(int size) {
                return new ShareSummary[size];
            }

            @Override
            public ShareSummary createFromParcel(Parcel source) {
                return readSummary(source);
            }

            @Override
            public ShareSummary[] newArray(int size) {
                return newSummaryArray(size);
            }
        };
        public int shareType;
        public String articleTitle;
        public String channelLable;
        public BaseDetailActionDialog.PagePosition pagePos;

        public int needDestination = 1; // 默认为1，设置0则分享链接不追加分享参数

        public String shareSubject;
        /**
         * Package-private fields that a handler's prepare fills and its execute reads.
         */
        String shareUrl;
        String shareBody;
        String abstractText;
        int sourceCount = 0;

        /**
         * shareType must be one that createHandler accepts, or this constructor throws. prepare
         * runs last, so it sees shareType, pagePos, the title and needDestination already set, and
         * it may overwrite articleTitle, as the email handler does.
         */
        public ShareSummary(Context context, Article article, int shareType, int from, BaseDetailActionDialog.PagePosition position) {
            this.shareType = shareType;
            this.pagePos = position;
            this.articleTitle = article.mTitle;// 添加抽象文本和文章标题
            this.abstractText = article.mAbstract;
            this.sourceCount = from;
            needDestination = (position != BaseDetailActionDialog.PagePosition.FANTASY_SHARE) ? 1 : 0;// FANTASY_SHARE 不追加分享参数
            // channelLable stays null unless the type is SYSTEM_EXPOSE and the provider returns
            // that item. A missing label on that item gives "".
            if (shareType == ShareItem.SYSTEM_EXPOSE) {
                ShareItem item = ShareProvider.getInstance().getShareItem(ShareItem.SYSTEM_EXPOSE);
                if (item != null) {
                    ShareItem.ShareItemLabel label = item.getLabel();
                    this.channelLable = label != null ? label.label : "";
                }
            }
            ShareHandler shareHandler = createHandler(shareType);
            shareHandler.prepare(context, article, this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other shifts every later field. A pagePos value of -1 stands for null, and any other
         * value is an enum ordinal.
         */
        protected ShareSummary(Parcel in) {
            this.shareType = in.readInt();
            int tmpPagePos = in.readInt();
            if (tmpPagePos == -1) {
                this.pagePos = null;
            } else {
                this.pagePos = BaseDetailActionDialog.PagePosition.values()[tmpPagePos];
            }
            this.articleTitle = in.readString();
            this.shareUrl = in.readString();
            this.shareBody = in.readString();
            this.abstractText = in.readString();
            this.channelLable = in.readString();
            this.sourceCount = in.readInt();
            this.shareSubject = in.readString();
            this.needDestination = in.readInt();
            try {
                String jsonString = in.readString();
                // logExtra is restored onto the pagePos enum constant itself, and only when both
                // exist. A malformed JSON string is printed and skipped.
                if (pagePos != null && !TextUtils.isEmpty(jsonString)) {
                    this.pagePos.logExtra = new JSONObject(jsonString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.shareType);
            dest.writeInt(this.pagePos == null ? -1 : this.pagePos.ordinal());
            dest.writeString(this.articleTitle);
            dest.writeString(this.shareUrl);
            dest.writeString(this.shareBody);
            dest.writeString(this.abstractText);
            dest.writeString(this.channelLable);
            dest.writeInt(this.sourceCount);
            dest.writeString(this.shareSubject);
            dest.writeInt(this.needDestination);
            // Written last, as a JSON string or null, to match the final read in the Parcel
            // constructor.
            dest.writeString((pagePos == null || pagePos.logExtra == null) ? null : pagePos.logExtra.toString());
        }

        /**
         * Maps a type to its platform name. SYSTEM_EXPOSE, MORE and every unlisted type get
         * "system".
         */
        public static String getShareTypeName(int shareType) {
            String shareName = null;
            switch (shareType) {
                case ShareItem.FACEBOOK:
                    shareName = "facebook";
                    break;
                case ShareItem.TWITTER:
                    shareName = "twitter";
                    break;
                case ShareItem.FACEBOOK_MESSENGER:
                    shareName = "fb_messenger";
                    break;
                case ShareItem.LINE:
                    shareName = "line";
                    break;
                case ShareItem.WHATSAPP:
                    shareName = "whatsapp";
                    break;
                case ShareItem.MESSENGER:
                    shareName = "message";
                    break;
                case ShareItem.MAIL:
                    shareName = "email";
                    break;
                case ShareItem.SYSTEM_EXPOSE:
                default:
                    shareName = "system";
            }
            return shareName;
        }
    }

    /**
     * The handlers shown use APP_NOT_INSTALL and UNEXPECTED_RESULT, and onResume uses
     * UNEXPECTED_RESUME. The shareType is kept so listeners can tell which platform failed.
     */
    public static class ShareException extends RuntimeException {
        public static final int UNEXPECTED_RESUME = 1;
        public static final int APP_NOT_INSTALL = 2;
        public static final int UNEXPECTED_RESULT = 4;
        public static final int CONTENT_ERROR = 3;

        private int mShareType;
        private int mErrorCode;

        ShareException(int shareType, int errCode, String detailMessage) {
            super(detailMessage);
            this.mShareType = shareType;
            this.mErrorCode = errCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public int getShareType() {
            return mShareType;
        }

        @Override
        public String toString() {
            return "shareType: " + mShareType + "; " + super.toString();
        }
    }

    /**
     * Handlers call onShareStart just before starting the external share. An APP_NOT_INSTALL error
     * arrives without a preceding onShareStart.
     */
    public interface ShareListener {
        void onShareStart(ShareSummary summary);

        void onShareError(ShareSummary summary, ShareException exception);

        void onShareSuccess(ShareSummary summary);

        void onShareCancel(ShareSummary summary);
    }
}

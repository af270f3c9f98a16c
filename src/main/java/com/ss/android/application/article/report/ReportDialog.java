/*
 * Shows a bottom-sheet report dialog where the user picks reasons for reporting an article,
 * comment, user or media item, then submits them. The caller builds a launch Intent with one of
 * the static builders, sets the listener and flags, and calls showDialog. Showing the window runs
 * onCreate, which reads the Intent, checks the id each report type needs and loads reason options
 * from ReportDataManager. Tapping an option opens ReportCommentDialog for free text while the
 * sheet slides away. Submit goes through doSubmit to FeedbackManager, whose reply returns as a
 * Message in handleMsg; Back, validation failures and replies report a numeric result to
 * ReportListener.onResult.
 */
package com.ss.android.application.article.report;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.dislike.DislikeDataManager;
import com.ss.android.application.article.dislike.negfeedback.FeedbackAdapter;
import com.ss.android.application.article.dislike.negfeedback.FeedbackManager;
import com.ss.android.application.social.AccountInfo;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.dialog.BaseDialogFragment;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Serves as the adapter's item listener, the free-text dialog's listener and the target of its own
 * WeakHandler, so option clicks, text edits and network replies all come back into this one
 * object.
 */
public class ReportDialog extends BaseDialogFragment implements FeedbackAdapter.FeedbackItemListener,
        ReportCommentDialog.ReportListener, WeakHandler.IHandler {
    private View contentView;
    /**
     * Milliseconds used both for each slide and for the delay before dismiss in dismissWithAnim,
     * so the window closes as the slide-out ends.
     */
    private long animDuration = 250;
    private ObjectAnimator slideAnimator;
    /**
     * Set by the animator's start callback and cleared on end or cancel; animateSlide returns
     * early while it is true.
     */
    private boolean animating;
    /**
     * Free-text dialog, created on the first option tap and reused after that.
     */
    protected ReportCommentDialog presenter;
    private ReportListener reportListener;
    /**
     * Chooses between FeedbackManager.handleFeedbackResult and dispatchFeedback in doSubmit.
     */
    private boolean useNewIdInfo = false;
    /**
     * Read only in initViews, so it has to be set before the dialog is first shown.
     */
    private boolean showTitleBar = false;

    private View titleBar;
    private TextView titleView;
    private IconFontImageView backButton;

    private RecyclerView recyclerView;

    /**
     * Receives FeedbackManager's reply messages and hands them to handleMsg.
     */
    private WeakHandler msgHandler = new WeakHandler(this);
    private LinearLayoutManager layoutManager;
    private FeedbackAdapter optionAdapter;

    /**
     * Replaced in doSubmit with the adapter's checked items at the moment of submission.
     */
    private List<DislikeItem> selectedOptions = new ArrayList<>();
    // 选项
    private List<DislikeItem> options = new ArrayList<>();

    private TextView submitButton;

    /**
     * Held weakly; handleMsg dismisses it only if it still exists and is showing.
     */
    private WeakReference<ProgressDialog> progressDialogRef;

    private final AppCore appCore = AppCore.getInstance();
    private DislikeDataManager dislikeData;
    private Article article;
    private FeedbackManager negFeedbackHelper;
    private ActionSender batchActionManager;

    private EventParams statisticParams;

    /**
     * Values 0 to 4 choose the reason list, the required id and where saved choices go; other
     * values pass validation but load no options.
     */
    private int reportType;

    private long mediaId; //可能会有
    private long groupId;
    private long itemId;
    private long commentId;//可能会有
    private int aggrType;//可能会有
    private long replyToCommentId = 0; //可能会有
    private String detailSource;

    private long userId;

    private Intent intent;

    /**
     * Set when doSubmit actually starts a request and cleared in handleMsg. It blocks a second
     * submit while one is pending and tells submitReport whether to notify the listener.
     */
    private boolean submitting = false;

    private Activity activity;

    /**
     * The Intent is kept: initViews reads its ids, and submitReport later adds the chosen reasons
     * to it. An ActionSender and a FeedbackManager are created for each dialog.
     */
    public ReportDialog(Activity activity, Intent listenerIntent, EventParams statisticParams) {
        super(activity, com.ss.android.article.pagenewark.R.style.full_screen_dialog);
        this.activity = activity;
        intent = listenerIntent;
        setOwnerActivity(activity);
        this.statisticParams = statisticParams;
        dislikeData = DislikeDataManager.getInstance();
        batchActionManager = new ActionSender(activity, appCore);
        negFeedbackHelper = new FeedbackManager(activity, batchActionManager);
    }

    /**
     * 底部sheet动画
     *
     * @param duration 动画时间
     * @param isIn     是否为进入
     */
    private void animateSlide(final long duration, final boolean isIn) {
        // A call made while another slide is running is dropped, not queued.
        if (contentView == null || animating) {
            return;
        }
        // Posted so the view has been laid out and getHeight returns its measured size.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int height = contentView.getHeight();
                // Before the first layout the height can be 0; 2000 px is used so the slide still
                // covers a nonzero distance.
                if (height == 0) {
                    height = 2000;
                }
                // Slide-in moves from one sheet height below the resting place up to 0, and
                // slide-out does the reverse; for example, a 600 px sheet travels translationY 600
                // to 0, or 0 to 600.
                if (isIn) {
                    slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                            PropertyValuesHolder.ofFloat("translationY", height, 0));
                } else {
                    slideAnimator = ObjectAnimator.ofPropertyValuesHolder(contentView,
                            PropertyValuesHolder.ofFloat("translationY", 0, height));
                }

                slideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (isIn) {
                            // 进入态
                            contentView.setVisibility(View.VISIBLE);
                        } else {
                            // 隐藏
                            contentView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel applies the same visibility as a normal end.
                        animating = false;
                        if (isIn) {
                            contentView.setVisibility(View.VISIBLE);
                        } else {
                            contentView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

                slideAnimator.setDuration(duration);
                slideAnimator.start();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated only once, so a second onCreate reuses the same view tree and the animations
        // keep targeting it.
        if (null == contentView) {
            contentView = LayoutInflater.from(activity).inflate(com.ss.android.article.pagenewark.R.layout.report_dialog, null);
        }

        setContentView(contentView);

        initViews();

        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            // Full width and content height, pinned to the bottom, with the soft keyboard kept
            // hidden.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            //Window gravity的root在左上角，这里靠底部
            window.setGravity(Gravity.BOTTOM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private String inputText;

    protected void initViews() {
        // Without a launch Intent or an Activity there is nothing to report, so the dialog closes
        // and the listener receives 115.
        if (intent == null || activity == null) {
            dismissWithAnim();
            if (reportListener != null) {
                reportListener.onResult(115, null);
            }
            return;
        }
        tooLongText = activity.getString(com.ss.android.ad.R.string.detail_comment_too_long);
        // Missing extras default to 0 or null, and the check below rejects a 0 for the id that the
        // report type needs.
        reportType = intent.getIntExtra("report_type", 0);
        groupId = intent.getLongExtra("group_id", 0);
        itemId = intent.getLongExtra("item_id", 0);
        aggrType = intent.getIntExtra("aggr_type", 0);
        commentId = intent.getLongExtra("comment_id", 0);
        replyToCommentId = intent.getLongExtra("reply_to_comment_id", 0);
        detailSource = intent.getStringExtra("detail_source");
        mediaId = intent.getLongExtra("media_id", 0);
        userId = intent.getLongExtra("user_id", 0);

        // The Article built from these ids is used for statistics and passed to FeedbackManager.
        article = new Article(groupId, itemId, aggrType);
        article.mMediaId = mediaId;

        // Types 0, 3 and 4 need a group id, type 1 a comment id and type 2 a user id. For example,
        // a type-1 Intent with comment id 0 closes at once with result 115.
        if ((reportType == 0 && groupId <= 0)
            || (reportType == 1 && commentId <= 0)
            || (reportType == 2 && userId <= 0)
            || (reportType == 3 && groupId <= 0)
            || (reportType == 4 && groupId <= 0)) {
            dismissWithAnim();
            if (reportListener != null) {
                reportListener.onResult(115, null);
            }
            return;
        }

        // Options must be loaded before the adapter is built below, because the adapter is given
        // this same list.
        initOptions();
        recyclerView = (RecyclerView) findViewById(com.ss.android.article.pagenewark.R.id.recycler_list);
        titleView =  (TextView) findViewById(com.facebook.ads.R.id.title);
        titleBar = findViewById(com.ss.android.article.pagenewark.R.id.title_bar);
        backButton = (IconFontImageView) findViewById(com.ss.android.article.pagenewark.R.id.back);
        submitButton = (TextView) findViewById(com.ss.android.article.pagenewark.R.id.submit_btn);
        submitButton.setOnClickListener(submitClickListener);

        backButton.setImageDrawable(IconDrawables.buildIcon(getContext(),
                com.ss.android.media.R.string.if_back_2, com.ss.android.media.R.color.black, 16));

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        optionAdapter = new FeedbackAdapter(activity.getApplicationContext(), options);
        optionAdapter.setItemListener(this);

        recyclerView.setAdapter(optionAdapter);
        recyclerView.setLayoutManager(layoutManager);

        titleView.setText(com.ss.android.ad.R.string.toast_report_item_not_choose);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button saves the current choices, closes the dialog and reports 113, as
                // the hardware Back key does in onKeyUp.
                saveOptions();
                dismissWithAnim();
                if (reportListener != null) {
                    reportListener.onResult(113, null);
                }
            }
        });

        if (!showTitleBar) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void setReportListener(ReportListener listener) {
        reportListener = listener;
    }

    private void initOptions() {
        // Saved free text is restored only when showDialog asked for an input box; otherwise the
        // text starts empty. The same flag is also passed to every reason getter.
        if (hasInputOptions) {
            this.inputText = StringUtils.isEmpty(dislikeManager.getFeedbackContent() ) ? "" : dislikeManager.getFeedbackContent();
        }else {
            this.inputText = "";
        }

        // Types 0 and 4 share the article list, type 3 reads the saved media reasons, and any
        // other type leaves options empty.
        switch (reportType) {
            case 0:
                options.addAll(dislikeManager.getArticleReasons(hasInputOptions));
                break;
            case 1:
                options.addAll(dislikeManager.getCommentReasons(hasInputOptions));
                break;
            case 2:
                options.addAll(dislikeManager.getUserReasons(hasInputOptions));
                break;
            case 3:
                options.addAll(dislikeManager.getSelectedMediaReasons(hasInputOptions));
                break;
            case 4:
                options.addAll(dislikeManager.getArticleReasons(hasInputOptions));
                break;
            default:
                break;
        }
    }

    private void submitReport(String editText) {
        // Ignored while a request is pending.
        if (submitting) {
            return;
        }
        doSubmit(editText);
        // submitting is true here only if doSubmit just started a request, so rejected input such
        // as overlong text does not notify the listener.
        if (submitting && reportListener != null) {
            // Only ReportReason items contribute an id, collected into a JSON array string; other
            // DislikeItem kinds are left out.
            JSONArray array = new JSONArray();
            List<DislikeItem> checkedIds = optionAdapter.getCheckedItems();
            for (DislikeItem item : checkedIds) {
                if (item instanceof ReportReason) {
                    array.put(((ReportReason)item).reasonId);
                }
            }
            // The launch Intent itself is extended and handed to onReportSubmitted.
            intent.putExtra("report_selected_options", array.toString());
            intent.putExtra("report_input_text", editText);
            reportListener.onReportSubmitted(intent);
        }
    }

    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submission needs text, a checked option or at least one tertiary option from
            // DislikeDataManager.
            List<DislikeItem> checkedIds = optionAdapter.getCheckedItems();
            List<DislikeItem> tertiaryOptions = DislikeDataManager.getInstance().getTertiaryOptions();
            if (hasAnySelection(inputText, checkedIds, tertiaryOptions)) {
                ReportDialogManager.getInstance().prepareReportEvent(article, new EventParams(statisticParams, ReportDialog.class), reportType, checkedIds, replyToCommentId, "Floating Window", buildEventParams());
                submitReport(inputText);
            } else {
                // The hint is moved by half of the screen height minus the sheet height; for
                // example, a 1920 px screen and a 600 px sheet give a y offset of 660.
                ToastUtils.show(0, null, com.ss.android.ad.R.string.toast_report_item_not_choose, null, 0, Gravity.CENTER, 0, (ViewUtils.getScreenHeight(activity) - contentView.getHeight()) / 2);
            }
        }
    };

    /**
     * True if any one of the three sources is non-empty; checkedIds is null-checked, but
     * tertiaryOptions is expected to be non-null.
     */
    private boolean hasAnySelection(String inputText, List<DislikeItem> checkedIds, List<DislikeItem> tertiaryOptions) {
        return !TextUtils.isEmpty(inputText)
                || (checkedIds != null
                && checkedIds.size() > 0)
                || tertiaryOptions.size() > 0;
    }

    private void doSubmit(String msg) {
        // Returns without any change while a request is pending or the view is not valid.
        if (submitting || !isViewValid()) {
            return;
        }

        if (activity == null) {
            return;
        }

        // Half the sheet height, used as the toast's vertical offset.
        int height = contentView.getHeight() / 2;

        // 输入过长时只提示，不提交
        if (msg != null && msg.length() > maxLength) {
            ToastUtils.show(0, null, 0, tooLongText, 0, Gravity.CENTER, 0, height);
            return;
        }

        // Set before the request so that a second click cannot start another one; handleMsg clears
        // it.
        submitting = true;
        ProgressDialog progressDialog = ViewUtils.createProgressDialog(activity);
        progressDialog.setMessage(activity.getString(com.ss.android.ad.R.string.info_is_committing_report));
        // The user cannot cancel the progress dialog, so it stays until handleMsg dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialogRef = new WeakReference<>(progressDialog);

        selectedOptions = optionAdapter.getCheckedItems();

        // Both paths send the same ids: for a user report only the user id, in the second slot of
        // ItemIdInfo; otherwise groupId, itemId, aggrType and commentId. The new path also passes
        // DislikeDataManager's tertiary options.
        if (useNewIdInfo) {
            negFeedbackHelper.handleFeedbackResult(reportType, msgHandler, msg, selectedOptions, dislikeData.getTertiaryOptions(), reportType == 2 ? new ItemIdInfo(0, userId, 0) : new ItemIdInfo(groupId, itemId, aggrType, commentId), article);
        } else {
            ItemIdInfo idInfo = reportType == 2
                    ? new ItemIdInfo(0, userId, 0)
                    : new ItemIdInfo(groupId, itemId, aggrType, commentId);
            negFeedbackHelper.dispatchFeedback(activity, reportType, msgHandler, msg, selectedOptions, idInfo, article);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // A reply that arrives after the view is gone is dropped, and submitting stays set.
        if (!isViewValid()) {
            return;
        }
        submitting = false;
        // 115 is the fallback, with no result Intent, for any message code other than the three
        // below.
        int reportDialogResult = 115;
        Intent resultIntent = null;
        switch (msg.what) {
            // 1034 gives result 114 with the group, item and comment ids; 1035 gives 116; 1038 is
            // passed on unchanged with the success toast but no Intent.
            case 1034:
                ToastUtils.showWithIcon(IconDrawables.buildStyledIcon(activity, com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostOkay), com.ss.android.ad.R.string.toast_report_ok, Toast.LENGTH_SHORT);
                resultIntent = new Intent();
                resultIntent.putExtra("group_id", groupId);
                resultIntent.putExtra("item_id", itemId);
                resultIntent.putExtra("comment_id", commentId);
                reportDialogResult = 114;
                break;

            case 1035:
                reportDialogResult = 116;
                ToastUtils.showWithIcon(IconDrawables.buildStyledIcon(activity, com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostFail), com.ss.android.ad.R.string.toast_report_fail, Toast.LENGTH_SHORT);
                break;
            case 1038:
                reportDialogResult = 1038;
                ToastUtils.showWithIcon(IconDrawables.buildStyledIcon(activity, com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostOkay), com.ss.android.ad.R.string.toast_report_ok, Toast.LENGTH_SHORT);
                break;
        }

        if (progressDialogRef != null && isViewValid()) {
            ProgressDialog progressDialog = progressDialogRef.get();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        dismissWithAnim();
        if (reportListener != null) {
            reportListener.onResult(reportDialogResult, resultIntent);
        }
    }

    /**
     * onResult reports how the dialog ended: 113 from Back; 114, 116 or 1038 from handleMsg; 115
     * for invalid input or an unmatched reply. onReportSubmitted fires once for each started
     * request, before the reply arrives.
     */
    public interface ReportListener {
        void onResult(int reportDialogResult, Intent resultIntent);
        void onReportSubmitted(Intent intent);
    }

    /**
     * 1 : 评论上报
     * 2 : 用户上报
     */
    public static Intent buildCommentIntent(CommentItem item, String detailSource) {
        // Returns null for a null item, and a null Intent makes initViews close the dialog with
        // 115.
        Intent intent = item == null ? null : new Intent();
        if (intent != null) {
            intent.putExtra("report_type", 1);
            intent.putExtra("comment_id", item.mId);
            intent.putExtra("reply_to_comment_id", item.mReplyId);
            intent.putExtra("group_id", item.mGroupId);
            intent.putExtra("item_id", item.mItemId);
            intent.putExtra("aggr_type", item.mAggrType);
            intent.putExtra("detail_source", detailSource);
        }
        return intent;
    }

    /**
     * The caller's type becomes report_type; for types 0, 3 and 4 the required group id comes from
     * article.mGroupId.
     */
    public static Intent buildArticleIntent(int type, Article article, String detailSource) {
        Intent intent = article == null ? null : new Intent();
        if (intent != null) {
            intent.putExtra("report_type", type);
            intent.putExtra("media_id", article.mMediaId);
            intent.putExtra("group_id", article.mGroupId);
            intent.putExtra("item_id", article.mItemId);
            intent.putExtra("aggr_type", article.mAggrType);
            intent.putExtra("detail_source", detailSource);
        }
        return intent;
    }

    /**
     * user_id is taken from item.userName and read back with getLongExtra in initViews, which
     * requires a positive value for type 2.
     */
    public static Intent buildUserIntent(AccountInfo item, String detailSource) {
        Intent intent = item == null ? null : new Intent();
        if (intent != null) {
            intent.putExtra("report_type", 2);
            intent.putExtra("detail_source", detailSource);
            intent.putExtra("user_id", item.userName);
        }
        return intent;
    }

    public void setShowTitleBar(boolean isShow) {
        showTitleBar = isShow;
    }

    public void setUseNewIdInfo(boolean newIdInfo) {
        useNewIdInfo = newIdInfo;
    }

    private boolean needsSave = false;
    private boolean hasInputOptions = false;

    /**
     * The flags must be set before show(), because onCreate, and through it initOptions, reads
     * them only on first creation. If the dialog is already showing, only the slide-in runs.
     */
    public void showDialog(boolean needsSave, boolean hasInputBox) {
        this.needsSave = needsSave;
        hasInputOptions = hasInputBox;
        if (!isShowing()) {
            show();
        }
        animateSlide(animDuration, true);
    }

    /**
     * Dismiss is scheduled after animDuration even when the slide is skipped, for example when
     * animateSlide returns early because another slide is running.
     */
    public void dismissWithAnim() {
        animateSlide(animDuration, false);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, animDuration);
    }

    @Override
    public void onSubmit(String text) {
        // Called by ReportCommentDialog. With empty text and nothing selected nothing happens
        // here; otherwise the text becomes inputText and a dislike event is prepared before
        // submitting.
        List<DislikeItem> checkedIds = optionAdapter.getCheckedItems();
        if (hasAnySelection(text, checkedIds, DislikeDataManager.getInstance().getTertiaryOptions())) {
            inputText = text;
            actionReporter.prepareDislikeEvent(article, reportType, replyToCommentId, checkedIds, buildEventParams(), "Floating Window", statisticParams);
            submitReport(inputText);
        }
    }

    @Override
    public void onCancel(String text) {
        // Keeps the edited text for the next submit or save, and slides the sheet back in.
        inputText = text;
        animateSlide(animDuration, true);
    }

    private void saveOptions() {
        // Runs only when showDialog passed needsSave. It then stores the text and the adapter's
        // full item list by report type, mirroring initOptions, and prepares a report event.
        if (!needsSave) {
            return;
        }
        dislikeManager.setFeedbackContent(inputText);
        switch (reportType) {
            case 0:
                dislikeManager.setSelectedArticleReasons(optionAdapter.getItems());
                break;
            case 1:
                dislikeManager.setSelectedCommentReasons(optionAdapter.getItems());
                break;
            case 2:
                dislikeManager.setSelectedUserReasons(optionAdapter.getItems());
                break;
            case 3:
                dislikeManager.setSelectedMediaReasons(optionAdapter.getItems());
                break;
            case 4:
                dislikeManager.setSelectedArticleReasons(optionAdapter.getItems());
                break;
            default:
                break;
        }
        actionReporter.prepareReportEvent(article, new EventParams(statisticParams, ReportDialog.class), reportType, optionAdapter.getCheckedItems(), replyToCommentId, "Floating Window", buildEventParams());
    }

    @Override
    public void onItemSelected(DislikeItem item, int position) {
        // Created once, and given tooLongText and maxLength from this dialog.
        if (null == presenter && null != activity) {
            presenter = new ReportCommentDialog(activity, this, tooLongText, maxLength);
        }
        if (presenter != null) {
            // A tap on any option opens the text dialog prefilled with the current text and hides
            // the sheet; onCancel brings the sheet back.
            presenter.showWithText(StringUtils.isEmpty(inputText) ? "" : inputText);
            animateSlide(animDuration, false);
        }
    }

    private ReportDataManager dislikeManager = ReportDataManager.getInstance();

    private ReportDialogManager actionReporter = ReportDialogManager.getInstance();

    /**
     * The adapter's itemsChecked count becomes the event's action times.
     */
    @Override
    public void onItemChecked(DislikeItem item, int position, int itemsChecked) {
        sendReportEvent(true, itemsChecked);
    }

    @Override
    public void onItemUnchecked(DislikeItem item, int position, int itemsChecked) {
        sendReportEvent(false, itemsChecked);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the release of Back saves the choices and reports 113 to the listener.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveOptions();
            if (reportListener != null) {
                reportListener.onResult(113, null);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setEventSource(StatisticsSource eventSource) {
        this.eventSource = eventSource;
    }

    private StatisticsSource eventSource;

    /**
     * eventSource takes precedence; otherwise detailSource is parsed as JSON. With neither, the
     * result is null and callers pass that null on.
     */
    private ArticleEvents.LogPbEvent buildEventParams() {
        ArticleEvents.LogPbEvent serverParams = null;
        if (eventSource != null) {
            serverParams = new ArticleEvents.LogPbEvent();
            serverParams.combineEvent(eventSource.getStatisticEvent(true), eventSource.getSourceParam());
        } else if (detailSource != null) {
            serverParams = new ArticleEvents.LogPbEvent();
            serverParams.combineJsonObject(detailSource);
        }
        return serverParams;
    }

    private void sendReportEvent(boolean checkOrNot, int itemsChecked) {
        ArticleEvents.ArticleReportBase event;
        // Checking an option logs a select event and unchecking logs an undo event; both are
        // tagged Floating Window and merged with the article's stat item and the source params.
        if (checkOrNot) {
            ArticleEvents.ArticleHideReasonSelect selectEvent = new ArticleEvents.ArticleHideReasonSelect();
            selectEvent.mActionTimes = String.valueOf(itemsChecked);
            event = selectEvent;
        } else {
            ArticleEvents.ArticleHideReasonUndo undoEvent = new ArticleEvents.ArticleHideReasonUndo();
            undoEvent.mActionTimes = String.valueOf(itemsChecked);
            event = undoEvent;
        }
        event.mViewSection = "Floating Window";
        event.combineEvent(article.toStatItem());
        event.combineEvent(buildEventParams());
        EventReporter.report(activity, event);
    }

    /**
     * Length limit checked in doSubmit and passed to ReportCommentDialog: 2000 characters pass,
     * and 2001 are rejected with tooLongText.
     */
    private int maxLength = 2000;

    /**
     * Loaded from resources in initViews, and null until then.
     */
    private String tooLongText;

}

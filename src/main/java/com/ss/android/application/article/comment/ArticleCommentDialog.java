/*
 * Shows a bottom-anchored input dialog for writing a comment or reply on an item, restores and
 * saves a per-item draft, and posts the text on a background thread. The constructor reads length
 * limits and hints from app config. onCreate loads the social platforms and account session and
 * builds the views, and showForItem fills in the item, ids and text before showing. Publishing,
 * from the button or the keyboard's send action, checks login and length, starts a
 * PostCommentThread and covers the input; the result comes back as a Message through a weakly held
 * handler and dispatchMessage routes it to the success or failure path. Each dismissal saves the
 * current text as a draft when a draft type is set, and the weakly held page reporter receives
 * typing and posting analytics.
 */
package com.ss.android.application.article.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.event2.ArticleFlagPair;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.application.social.SocialPlatformAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageVisibilityAware;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.dialog.DialogLifecycleCallback;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.kit.string.FileMd5Util;
import com.ss.android.utils.kit.string.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * Views exist only after onCreate, which runs on the first show(). When inputEditText is still
 * null, setupAndShow stashes the hint and text in pendingHint and pendingText, and initViews
 * applies them. The dialog listens to the IME layout for the back key and to the social adapter
 * for platform refreshes.
 */
@SuppressWarnings("deprecation")
public class ArticleCommentDialog extends Dialog implements ImeFrameLayout.ImeEventListener,
    SocialPlatformAdapter.RefreshListener {
  /**
   * Holds the dialog weakly so a queued post result does not keep a dismissed dialog alive; a
   * message arriving after the dialog is collected is dropped.
   */
  private static class DialogHandler extends Handler {
    WeakReference<ArticleCommentDialog> acdRef;

    DialogHandler(ArticleCommentDialog acd) {
      acdRef = new WeakReference<>(acd);
    }

    @Override
    public void handleMessage(Message msg) {
      ArticleCommentDialog acd = acdRef.get();
      if (acd != null) {
        acd.dispatchMessage(msg);
      }
    }
  }

  /**
   * Pairs each show with ArticleFlagPair(true) and each dismiss with ArticleFlagPair(false),
   * passing the item only when it is an Article and null otherwise. Dismiss also saves the draft,
   * which resets draftType, so a later show restores nothing unless setDraftType is called again.
   */
  private class DialogListener implements DialogLifecycleCallback {
    @Override
    public void onDismiss(DialogInterface dialog) {
      EventBus.getDefault().post(new ArticleFlagPair(item instanceof Article ? (Article) item : null, false));
      saveDraft();
    }

    @Override
    public void onShow(DialogInterface dialog) {
      EventBus.getDefault().post(new ArticleFlagPair(item instanceof Article ? (Article) item : null, true));
      focusAndShowKeyboard();
    }

    @Override
    public void onCancel(DialogInterface dialog) {}
  }

  private class CommentTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
      updatePublishButton();
      updateLimitCounter();
    }

    /**
     * Reports the typed event once per stop cycle. The first change that leaves the text non-empty
     * while textEditCount is 0 raises loggedInPending and bumps the count, and onStop resets the
     * count to 0. It also shows how far the text is over the limit: with maxLength 2000 and 2005
     * characters the counter reads -5, and at or under the limit it is hidden.
     */
    private void updateLimitCounter() {
      if (inputEditText.getText().length() > 0 && textEditCount == 0) {
        loggedInPending = true;
        textEditCount++;
      }
      if (loggedInPending) {
        loggedInPending = false;
        reportLoginEvent(userSession.isLoggedIn());
      }
      int remain = maxLength - inputEditText.getText().length();
      if (remain < 0) {
        limitText.setVisibility(View.VISIBLE);
        limitText.setText(String.valueOf(remain));
      } else {
        limitText.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Item being commented on; when it is null, publishComment only dismisses. Its mGroupId keys the
   * comment draft.
   */
  private SpipeItem item;
  private Context context;
  private CommentActionListener commentListener;
  private InputMethodManager inputMethodManager;
  private SocialPlatformAdapter socialManager;
  private SocialAccountManager userSession;
  final private DialogLifecycleCallback dialogListener;
  private Handler messageHandler = new DialogHandler(this);
  private long itemId = 0;
  private long replyId = 0;
  /**
   * When true, the next focusAndShowKeyboard puts the cursor at position 0 instead of at the end;
   * every focus attempt clears it.
   */
  private boolean cursorAtStart = false;
  private int level;
  private String commentPosition = null;
  /**
   * 0 means no draft handling, typeComment keys the draft by the item's group id and typeReply
   * keys it by itemId; saveDraft resets it to 0.
   */
  private int draftType = 0;

  // view fields
  private View rootView;
  private View coverView;
  private ArticleCommentInputEditText inputEditText;
  private TextView limitText;
  private View publishButton;

  private String writeCommentHint;
  private String replyHint;
  private String pendingHint;
  private String pendingText;
  private AppCore appConfig;

  /**
   * Cleared in onStop once the owning activity is finishing; after that, post results and platform
   * status updates are ignored.
   */
  private boolean alive = true;
  private String tooLongText;
  /**
   * Replaced by the configured comment max length in the constructor, falling back to 2000 when
   * that value is zero or negative.
   */
  private int maxLength = 2000;
  /**
   * While false, initViews adds a LengthFilter capping input at maxLength. While true, longer text
   * can be typed and is caught by the over-limit counter and by publishComment.
   */
  private boolean unlimited = true;
  private WeakReference<ArticleEventReporter> pageRef;
  private int textEditCount = 0;
  private Boolean loggedInPending;
  private EventParams eventParams;
  private DisplaySettings appStore;

  /**
   * Both are compile-time constants, so they can serve as case labels in the draftType switches.
   */
  private final int typeComment = 1;
  private final int typeReply = 2;
  private final boolean isShare;
  private PlatformItem[] sharePlatforms;

  private int theme;

  private boolean stopped;

  /**
   * initWithActivity runs first so socialManager and the input method manager exist before
   * onCreate uses them. An empty configured hint or too-long tip falls back to a string resource.
   */
  public ArticleCommentDialog(Activity context, EventParams eventParams, int theme,
      boolean isShare) {
    super(context, R.style.AppTheme_Dialog_Comment);
    initWithActivity(context);

    this.eventParams = eventParams;
    this.theme = theme;
    this.isShare = isShare;
    dialogListener = new DialogListener();
    setOnShowListener(dialogListener);
    setOnDismissListener(dialogListener);

    appConfig = AppCore.getInstance();
    loggedInPending = false;
    appStore = DisplaySettings.getInstance();
    writeCommentHint = appStore.articleCommentTip.get();
    replyHint = appStore.commentReplyTip.get();
    maxLength = appConfig.getCommentMaxLength();
    if (maxLength <= 0) {
      maxLength = 2000;
    }
    tooLongText = appConfig.getCommentTooLongTip();
    if (StringUtils.isEmpty(tooLongText)) {
      tooLongText = context.getString(com.ss.android.ad.R.string.detail_comment_too_long);
    }
    if (StringUtils.isEmpty(writeCommentHint)) {
      writeCommentHint = context.getString(com.ss.android.ad.R.string.write_comment);
    }
    if (StringUtils.isEmpty(replyHint)) {
      replyHint = context.getString(com.ss.android.ad.R.string.add_a_reply);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // Lets touches outside the dialog window reach the windows behind it.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    socialManager.setIncludeAll(true);
    socialManager.loadPlatforms();
    userSession = socialManager.getAccountManager();
    sharePlatforms = userSession.getShareablePlatforms(false);
    userSession.addListener(this);


    initViews();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    getWindow()
        .setBackgroundDrawableResource(com.ss.android.uilib.R.color.transparent);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    getWindow().setGravity(Gravity.BOTTOM);
  }

  /**
   * The dark palette is used only when theme is 1; every other value gets the default colors.
   */
  private void initViews() {
    setContentView(R.layout.article_comment_dialog_420_1);
    rootView = findViewById(R.id.root_view);
    coverView = findViewById(R.id.ss_header_cover);
    inputEditText = (ArticleCommentInputEditText) findViewById(R.id.ss_share_text);
    limitText = (TextView) findViewById(R.id.ss_limit_text);
    // dark theme
    if (theme == 1) {
      rootView.setBackgroundColor(getContext().getResources().getColor(
          R.color.comment_input_bg_dark));
      inputEditText.setTextColor(getContext().getResources().getColor(
          R.color.comment_input_text_color_dark));
      inputEditText.setBackgroundColor(getContext().getResources().getColor(
          com.ss.android.uilib.R.color.transparent));
    } else {
      rootView.setBackgroundColor(getContext().getResources().getColor(R.color.comment_input_bg));
      inputEditText.setTextColor(getContext().getResources().getColor(
          R.color.comment_input_text_color));
    }
    publishButton = findViewById(R.id.publish_btn);
    // swallow touches on the cover while a post is in progress
    coverView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    // Applies the text stashed by setupAndShow, truncated to maxLength, then drops the stash.
    setTruncatedText(pendingText);
    pendingText = null;
    // setupAndShow must have set pendingHint before the first show. It is reset to an empty string
    // after use so it is not applied again.
    if (!pendingHint.isEmpty()) {
      inputEditText.setHint(pendingHint);
      pendingHint = "";
    }

    ImeFrameLayout imeFrameLayout = (ImeFrameLayout) findViewById(R.id.ime_layout);
    imeFrameLayout.setOnImeEventListener(this);

    publishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In login style 1 (the server's comment_login_style), a user who is not logged in is handed
        // to the listener to log in, and nothing is posted. Source 1 is reported as "ToolBar".
        if (appConfig.getCommentLoginStyle() == 1 && !userSession.isLoggedIn()) {
          commentListener.onLoginRequired();
          reportPublishEvent(false, 1);
        } else {
          publishComment();
          reportPublishEvent(true, 1);
        }
      }
    });

    if (!unlimited) {
      inputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }
    inputEditText.addTextChangedListener(new CommentTextWatcher());
    // Send with blank or whitespace-only text is consumed and does nothing. Any other action
    // returns false, and so does send after it has been handled, so the default handling still
    // runs.
    inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          if (inputEditText.getText().toString().trim().length() == 0) {
            return true;
          }
          if (appConfig.getCommentLoginStyle() == 1 && !userSession.isLoggedIn()) {
            commentListener.onLoginRequired();
            reportPublishEvent(false, 2);
          } else {
            publishComment();
            reportPublishEvent(true, 2);
          }
        }
        return false;
      }
    });
    // A non-empty configured input hint overrides the level-based hint applied earlier.
    String hint = appConfig.getCommentInputHint();
    if (!StringUtils.isEmpty(hint)) {
      inputEditText.setHint(hint);
    }
    // Sets the initial enabled state for whatever text was restored.
    updatePublishButton();
  }

  @Override
  public void onRefreshed() {
    updatePublishButton();
  }

  /**
   * Enabled only when the trimmed text is non-empty, so "   " leaves the button disabled. A
   * TextView button is recolored c7 when enabled and c3 otherwise.
   */
  private void updatePublishButton() {
    boolean enable = inputEditText.getText().toString().trim().length() > 0;
    publishButton.setEnabled(enable);
    if (publishButton instanceof TextView) {
      ((TextView) publishButton).setTextColor(getContext().getResources().getColor(
          enable ? R.color.c7 : R.color.c3));
    }
  }

  /**
   * Any exception from the platform dismiss is swallowed, for instance when the window's activity
   * is gone, so callers need no guard; show() below does the same.
   */
  @Override
  public void dismiss() {
    try {
      super.dismiss();
    } catch (Exception ignored) {
    }
  }

  @Override
  public void show() {
    try {
      super.show();
    } catch (Exception ignored) {
    }
  }

  /**
   * Checks run in order: text over maxLength shows the too-long tip, a null item only dismisses,
   * and a logged-out user gets a not-logged-in toast; only after all three does the post start.
   * For example, 2001 trimmed characters with maxLength 2000 never reach the thread, even when the
   * user is logged in.
   */
  public void publishComment() {
    String comment = inputEditText.getText().toString().trim();
    if (comment.length() > maxLength) {
      ToastUtils.show(tooLongText, Toast.LENGTH_SHORT);
    } else if (item == null) {
      dismiss();
    } else if (!userSession.isLoggedIn()) {
      ToastUtils.show(com.ss.android.ad.R.string.ss_error_not_login, Toast.LENGTH_SHORT);
    } else {
      // Hides the keyboard, shows the touch-swallowing cover and blocks cancel until onPostSuccess
      // or onPostFailed restores them.
      inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
      coverView.setVisibility(View.VISIBLE);
      setCancelable(false);
      String contentType = isShare ? "share" : "comment";
      // The post runs on its own thread and reports back through messageHandler as what 1009 or
      // 1010. itemId is the comment replied to (the reply draft is keyed by it), 0 for a comment.
      PostCommentThread thread =
          new PostCommentThread(context, messageHandler, comment, item, replyId, contentType,
              isShare, 0, itemId);
      thread.start();

      // Analytics go out only while the page reporter is still reachable; eventParams is taken
      // from the reporter once when none was given.
      ArticleEventReporter reporter = null;
      if (pageRef != null) {
        reporter = pageRef.get();
      }
      if (reporter != null) {
        ArticleEvents.ArticlePostCommentRouted event = new ArticleEvents.ArticlePostCommentRouted();
        event.mLevel = level;
        reporter.reportArticleEvent(event, null, null);
        if (eventParams == null) {
          eventParams = reporter.getEventParamHelper();
        }
        EventParams params = new EventParams(eventParams, getClass());
        params.putString("comment_position", commentPosition);
        EventReporter.report(BaseApplication.getInstance(), event.toV3(params));
      }

      // The stored draft is cleared as soon as the post starts, before its result is known.
      clearDraft();
    }
  }

  @Override
  public void onKeyboardShown() {}

  @Override
  public void onKeyboardHidden() {}

  /**
   * Back from the IME layout closes the dialog, which also saves the draft through the dismiss
   * listener.
   */
  @Override
  public void onBackKeyUp() {
    if (isShowing()) {
      dismiss();
    }
  }

  /**
   * Focus and selection are posted to the view's queue so they run after pending layout, while
   * showSoftInput is requested at once. cursorAtStart is captured before it is reset, so the
   * posted code still sees the value from the time of the call.
   */
  private void focusAndShowKeyboard() {
    if (inputEditText != null) {
      final boolean atStart = cursorAtStart;
      inputEditText.post(new Runnable() {
        @Override
        public void run() {
          try {
            inputEditText.requestFocus();
          } catch (Throwable thr) {
            Crashlytics.logException(thr);
          }
          inputEditText.setSelection(atStart ? 0 :
              (StringUtils.isEmpty(inputEditText.getText().toString()) ? 0 : inputEditText.getText()
                  .length()));
        }
      });
      inputMethodManager.showSoftInput(inputEditText, 0);
    }
    cursorAtStart = false;
  }

  /**
   * Stores one draft per type as the md5 of the id, then "---", then the text, so a save for
   * another item overwrites the previous draft. With group id 42 and text "hi", the comment draft
   * is md5("42") + "---hi". After a successful post the input is empty, so nothing follows the
   * separator, and resolveDraft treats that as no draft.
   */
  private void saveDraft() {
    if (draftType == 0) {
      return;
    }
    // With no views yet, the draft is saved as an empty string.
    String draft = null;
    if (inputEditText != null) {
      draft = inputEditText.getText().toString();
    }

    if (draft == null) {
      draft = "";
    }
    switch (draftType) {
      case typeComment:
        String groupId = FileMd5Util.md5(String.valueOf(item.mGroupId));
        appConfig.setCommentDraft(groupId + "---" + draft);
        break;
      case typeReply:
        String commentId = FileMd5Util.md5(String.valueOf(itemId));
        appConfig.setReplyDraft(commentId + "---" + draft);
        break;
    }
    draftType = 0;
  }

  /**
   * The activity is passed to the social adapter as the visibility owner only when it implements
   * PageVisibilityAware; otherwise null is passed.
   */
  private void initWithActivity(Activity activity) {
    context = activity;
    LayoutInflater inflater = LayoutInflater.from(activity);
    PageVisibilityAware ct = context instanceof PageVisibilityAware ? (PageVisibilityAware) context : null;
    socialManager = new SocialPlatformAdapter(context, ct, this, inflater);
    setOwnerActivity(activity);
    inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * Starts a comment flow with reply id 0; level still chooses between the comment hint and the
   * reply hint.
   */
  public void showForItem(SpipeItem itemP, String text, long itemId, int level,
      String commentPosition) {
    showForItemWithId(itemP, 0, text, itemId, level, commentPosition);
  }

  private void showForItemWithId(
      SpipeItem itemP, long replyToId, String text, long itemIdP, int level, String commentPosition) {
    setupAndShow("comment", itemP, replyToId, text, itemIdP, level, commentPosition);
  }

  /**
   * itemId must be assigned before resolveDraft runs, because its reply case reads the field.
   * Level 0 picks the write-comment hint and any other level picks the reply hint.
   */
  private void setupAndShow(
      String type, SpipeItem itemP, long replyToId, String text, long itemIdP, int level, String commentPosition) {
    itemId = itemIdP;
    this.level = level;
    replyId = replyToId;
    item = itemP;
    pendingText = null;
    this.commentPosition = commentPosition;
    if (inputEditText != null) {
      setTruncatedText(resolveDraft(text, itemP));
      inputEditText.setHint(level == 0 ? writeCommentHint : replyHint);
    } else {
      pendingHint = level == 0 ? writeCommentHint : replyHint;
      pendingText = resolveDraft(text, itemP);
    }
    show();
  }

  /**
   * Returns the saved draft text only when its prefix matches this item's key and something
   * follows the separator. Otherwise it returns the given text, including when draftType is 0 and
   * when a comment draft has a null item.
   */
  private String resolveDraft(String text, SpipeItem itemP) {
    String resolvedText;
    switch (draftType) {
      case typeComment:
        if (itemP != null) {
          long groupId = itemP.mGroupId;
          String draft = appConfig.getCommentDraft();
          String groupIdPrefix = FileMd5Util.md5(String.valueOf(groupId));
          if (!StringUtils.isEmpty(draft) && draft.startsWith(groupIdPrefix + "---")) {
            resolvedText = draft.substring((groupIdPrefix + "---").length());
            if (!TextUtils.isEmpty(resolvedText)) {
              return resolvedText;
            }
          }
        }
        break;
      case typeReply:
        String replyDraft = appConfig.getReplyDraft();
        String commentIdPrefix = FileMd5Util.md5(String.valueOf(itemId));
        if (!StringUtils.isEmpty(replyDraft) && replyDraft.startsWith(commentIdPrefix + "---")) {
          resolvedText = replyDraft.substring((commentIdPrefix + "---").length());
          if (!TextUtils.isEmpty(resolvedText)) {
            return resolvedText;
          }
        }
        break;
    }
    return text;
  }

  public void setDraftType(int draftType) {
    this.draftType = draftType;
  }

  public void setCommentListener(CommentActionListener listener) {
    commentListener = listener;
  }

  /**
   * null becomes empty, and longer text keeps only its first maxLength characters; a
   * 2500-character draft becomes 2000 characters with the default limit.
   */
  private void setTruncatedText(String text) {
    if (text == null) {
      text = "";
    }
    if (text.length() > maxLength) {
      text = text.substring(0, maxLength);
    }
    inputEditText.setText(text);
  }

  /**
   * Restores cancel, hides the cover, empties the input and dismisses, which fires the dismiss
   * listener. arg1 108 triggers an account refresh. A CommentItem in obj goes to the listener,
   * whose exceptions are swallowed; any other obj only allows the refresh.
   */
  private void onPostSuccess(Message msg) {
    setCancelable(true);
    coverView.setVisibility(View.GONE);
    inputEditText.setText("");
    if (isShowing()) {
      try {
        dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (isShare) {
      ToastUtils.show(
          IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_CommentPostOkay),
          com.ss.android.ad.R.string.ss_post_ok,
          Toast.LENGTH_SHORT);
    }
    if (msg.obj != null) {
      CommentItem commentItem = null;
      if (msg.obj instanceof CommentItem) {
        commentItem = (CommentItem) msg.obj;
      }
      if (msg.arg1 == 108 && userSession != null) {
        userSession.refresh(context);
      }
      try {
        if (commentListener != null && commentItem != null) {
          commentListener.onCommentAdded(commentItem);
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Code 105 disconnects every share platform and clears the session, and 108 disconnects them and
   * refreshes the session. Every failure re-enables cancel, hides the cover and shows the failure
   * toast, and the typed text stays in place.
   */
  private void onPostFailed(int errorCode) {
    if (errorCode == 105) {
      resetPlatforms();
      if (userSession != null) {
        userSession.clearSession();
      }
    } else if (errorCode == 108) {
      resetPlatforms();
      if (userSession != null) {
        userSession.refresh(context);
      }
    }
    setCancelable(true);
    coverView.setVisibility(View.GONE);
    ToastUtils.show(IconDrawables.buildStyledIcon(getContext(), R.style.FontIcon_CommentPostFail),
        com.ss.android.ad.R.string.ss_post_fail, Toast.LENGTH_SHORT);
  }

  /**
   * Only a failure with arg1 108 and a String in obj passes that string on to the expired-platform
   * check.
   */
  private void handleShareResult(Message msg) {
    if (msg.what == 1010 && msg.arg1 == 108
        && msg.obj != null
        && msg.obj instanceof String
        && userSession != null) {
      userSession.checkExpiredPlatforms((String) msg.obj, context);
    }
  }

  /**
   * Clears only the slot for the current draftType and leaves draftType unchanged.
   */
  private void clearDraft() {
    if (appConfig != null) {
      switch (draftType) {
        case typeComment:
          appConfig.setCommentDraft(null);
          break;
        case typeReply:
          appConfig.setReplyDraft(null);
          break;
      }
    }
  }

  /**
   * A null page keeps any earlier reference.
   */
  public void setPageRef(ArticleEventReporter page) {
    if (page != null) {
      pageRef = new WeakReference<>(page);
    }
  }

  /**
   * Refreshes the platform list after an account status change, but only while the dialog is
   * alive.
   */
  @Override
  public void onStatus(boolean success, int code) {
    if (alive) {
      socialManager.refreshItems();
    }
  }

  @Override
  public void onStop() {
    textEditCount = 0;
    stopped = false;
    if (((Activity) context).isFinishing()) {
      alive = false;
    }
  }

  /**
   * Only what 1009 (success) and 1010 (failure) are handled; other messages are ignored. For 1010,
   * the failure handling runs before the expired-platform check.
   */
  private void dispatchMessage(Message msg) {
    if (!alive) {
      return;
    }
    switch (msg.what) {
      case 1009:
        onPostSuccess(msg);
        break;
      case 1010:
        onPostFailed(msg.arg1);
        handleShareResult(msg);
        break;
    }
  }

  /**
   * sharePlatforms is filled in onCreate, so this relies on the dialog having been created.
   */
  private void resetPlatforms() {
    for (PlatformItem mItem : sharePlatforms) {
      mItem.connected = false;
    }

    socialManager.refreshItems();
  }

  /**
   * Sends the typed event with the current level and login flag as 1 or 0, and only while the page
   * reporter is reachable.
   */
  private void reportLoginEvent(Boolean isLogged) {
    ArticleEvents.ArticleCommentTyped event = new ArticleEvents.ArticleCommentTyped();
    ArticleEventReporter reporter = null;
    if (pageRef != null) {
      reporter = pageRef.get();
    }
    if (reporter != null) {
      reporter.reportArticleEvent(event, null, null);
      if (eventParams == null) {
        eventParams = reporter.getEventParamHelper();
      }
      event.mLevel = level;
      event.mLogin = isLogged ? 1 : 0;
      EventParams params = new EventParams(eventParams, getClass());
      params.putString("comment_position", commentPosition);
      EventReporter.report(BaseApplication.getInstance(), event.toV3(params));
    }
  }

  /**
   * from 1 is reported as "ToolBar", 2 as "Keyboard" and any other value as "NONE". Nothing is
   * sent once the page reporter is gone.
   */
  private void reportPublishEvent(Boolean isLogged, int from) {
    ArticleEvents.CommentPostIconClick event = new ArticleEvents.CommentPostIconClick();
    event.mLevel = level;
    event.mLogin = isLogged ? 1 : 0;
    switch (from) {
      case 1:
        event.mPostType = "ToolBar";
        break;
      case 2:
        event.mPostType = "Keyboard";
        break;
      default:
        event.mPostType = "NONE";
        break;
    }
    ArticleEventReporter reporter = null;
    if (pageRef != null) {
      reporter = pageRef.get();
    }
    if (reporter != null) {
      reporter.reportArticleEvent(event, null, null);
      if (eventParams == null) {
        eventParams = reporter.getEventParamHelper();
      }
      EventParams params = new EventParams(eventParams, getClass());
      params.putString("comment_position", commentPosition);
      EventReporter.report(BaseApplication.getInstance(), event.toV3(params));
    }
  }
}

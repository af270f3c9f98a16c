/*
 * Bottom-anchored dialog with a text box for writing a comment (type 1) or a reply to another
 * comment (type 2). On publish it hands the trimmed text to a CommentDialogListener. Showing the
 * dialog puts any saved draft back into the box. Dismissing it stores the current text as a draft
 * keyed by a hash of the item or comment id. Publishing while logged out opens a login dialog and
 * sets a flag, and the login status callback publishes once login succeeds.
 */
package com.ss.android.wenda.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.comment.ArticleCommentInputEditText;
import com.ss.android.application.article.comment.ImeFrameLayout;
import com.ss.android.application.social.LoginDialog;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.dialog.BaseDialogFragment;
import com.ss.android.uilib.dialog.DialogLifecycleCallback;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.kit.string.FileMd5Util;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.utils.KeyboardUtils;
import com.ss.android.application.app.icon.IconDrawables;

public class CommentDialog extends BaseDialogFragment implements ImeFrameLayout.ImeEventListener, StatusListener,DialogLifecycleCallback {

  protected SocialAccountManager sessionManager;

  private View rootView;
  private View headerCover;
  private ArticleCommentInputEditText inputEditText;
  private TextView limitText;
  /**
   * Only drives the remaining-characters counter; submitComment applies its own limit of 400
   * trimmed characters.
   */
  private int maxLength = 2000;
  /**
   * 1 means a comment and 2 a reply; saveDraft sets it to 3 afterwards, which later saves and
   * loads treat as having no draft.
   */
  private int commentType;

  private ImeFrameLayout imeLayout;
  private LoginDialog shareDialog;

  private View publishButton;
  private CommentDialogListener listener;

  /**
   * Set when publish is tapped while logged out; onStatus then publishes once login
   * succeeds.
   */
  private boolean pendingPublish = false;
  /**
   * Once true, dismiss no longer sends the level event or calls onDismissed.
   */
  private boolean submitted = false;
  private Activity activity;
  private String itemId;
  private EventParams statHelper;

  private String answerId;
  private String commentId;
  private String replyTarget;
  private AppCore appConfig;

  /**
   * Registers itself as the show and dismiss listener, so onShow restores the draft and onDismiss
   * saves it.
   */
  public CommentDialog(Activity activity, int type, String itemId,
      CommentDialogListener dialogListener, EventParams eventParams) {
    super(activity, R.style.AppTheme_Dialog_Comment);
    listener = dialogListener;
    this.activity = activity;
    appConfig = AppCore.getInstance();
    commentType = type;
    this.itemId = itemId;
    statHelper = eventParams;
    this.setOnShowListener(this);
    this.setOnDismissListener(this);
  }

  @Override public void onKeyboardShown() {
  }

  @Override public void onKeyboardHidden() {

  }

  /**
   * Releasing the back key while the keyboard layout has focus closes the dialog.
   */
  @Override public void onBackKeyUp() {
    if (isShowing()) {
      dismiss();
    }
  }

  /**
   * Runs on login status changes and publishes only if a publish tap was waiting for login.
   */
  @Override public void onStatus(boolean logged, int eventCode) {
    if (logged && pendingPublish) {
      submitComment(publishButton);
    }
  }

  @Override public void onCancel(DialogInterface dialog) {
  }

  @Override public void onDismiss(DialogInterface dialog) {
    saveDraft();
  }

  @Override public void onShow(DialogInterface dialog) {
    setupInput();
  }

  public void clearInput() {
    inputEditText.setText("");
  }

  /**
   * Picks the hint from the type: comment, or reply when a reply target was set. It then loads the
   * draft with an empty default and puts the cursor at the end of the text.
   */
  private void setupInput() {
    inputEditText.requestFocus();
    if (commentType == 1) {
      inputEditText.setHint(
          getContext().getResources().getString(com.ss.android.ad.R.string.write_comment)
      );
    } else if (replyTarget != null) {
      inputEditText.setHint(
          getContext().getResources().getString(com.ss.android.ad.R.string.add_a_reply));
    }

    String result = loadDraft("", itemId);
    inputEditText.setText(result);
    inputEditText.setSelection(inputEditText.getText().length());
  }

  /**
   * Comment and reply drafts go to two separate AppCore slots that each hold a single entry, so a
   * new draft replaces the one saved for any other item. For example, itemId "7" with text "hi" is
   * stored as md5("7") followed by "---hi".
   */
  private void saveDraft() {
    if (commentType != 3) {

      String editable =
          inputEditText != null ? inputEditText.getText().toString() : null;
      if (editable == null) {
        editable = "";
      }
      // Drafts are stored as "<hashed id>---<text>"
      switch (commentType) {
        case 1: {
          editable = FileMd5Util.md5(String.valueOf(itemId)) + "---" + editable;
          appConfig.setLastTouchedKey(editable);
          break;
        }
        case 2: {
          editable = FileMd5Util.md5(String.valueOf(commentId)) + "---" + editable;
          appConfig.setLastTouchedValue(editable);
          break;
        }
      }
      // Marks the draft as saved so that a second dismiss callback does not save again.
      commentType = 3;
    }
  }

  /**
   * Returns the text after the prefix only when the stored draft was saved for the current id. A
   * draft saved for item 7 is therefore not shown when the dialog opens for item 8. An empty
   * remainder, or type 3, gives defaultText.
   */
  private String loadDraft(String defaultText, String strItemId) {
    String result = defaultText;
    switch (commentType) {
      case 1: {
        if (strItemId != null) {
          String s = appConfig.getLastTouchedKey();
          String id = FileMd5Util.md5(String.valueOf(strItemId));
          if (!StringUtils.isEmpty(s) && s.startsWith(id + "---")) {
            result = s.substring((id + "---").length());
            if (TextUtils.isEmpty(result)) {
              result = defaultText;
            }
          }
        }
        break;
      }
      case 2: {
        String s = appConfig.getLastTouchedValue();
        String id = FileMd5Util.md5(String.valueOf(commentId));
        if (!StringUtils.isEmpty(s) && s.startsWith(id + "---")) {
          result = s.substring((id + "---").length());
          if (TextUtils.isEmpty(result)) {
            result = defaultText;
          }
        }
        break;
      }
    }
    return result;
  }

  public void setCommentType(int type) {
    commentType = type;
  }

  /**
   * Switches to reply mode. commentId keys the reply draft and is passed to onPublish, and a
   * non-null userName selects the reply hint.
   */
  public void setReplyTarget(String groupId, String commentId, String userName) {

    this.answerId = groupId;
    this.commentId = commentId;
    replyTarget = userName;
    commentType = 2;
  }

  /**
   * Window setup: no title, hardware acceleration and keyboard always visible. The window is also
   * transparent, full width and anchored to the bottom.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    this.setCancelable(true);
    this.setCanceledOnTouchOutside(true);
    this.setContentView(R.layout.article_comment_dialog_420_1);

    initViews();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    getWindow().setBackgroundDrawableResource(com.ss.android.uilib.R.color.transparent);
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    getWindow().setGravity(Gravity.BOTTOM);
  }

  /**
   * Subscribes to login status changes, which is what lets onStatus finish a publish that was
   * waiting for login.
   */
  private void initViews() {
    sessionManager = SocialAccountManager.getInstance();
    sessionManager.addListener(this);

    rootView = findViewById(R.id.root_view);
    headerCover = findViewById(R.id.ss_header_cover);
    inputEditText = (ArticleCommentInputEditText) findViewById(R.id.ss_share_text);
    limitText = (TextView) findViewById(R.id.ss_limit_text);

    rootView.setBackgroundColor(getContext().getResources().getColor(R.color.comment_input_bg));
    inputEditText.setTextColor(getContext().getResources().getColor(R.color.comment_input_text_color));
    publishButton = findViewById(R.id.publish_btn);
    // Consumes every touch on the header cover so it goes no further.
    headerCover.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });

    imeLayout = (ImeFrameLayout) findViewById(R.id.ime_layout);
    imeLayout.setOnImeEventListener(this);

    publishButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // When offline, a failure toast is shown and nothing else happens; the keyboard stays up.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
          ToastUtils.show(
              IconDrawables
                  .buildStyledIcon(getContext(), R.style.FontIcon_CommentPostFail),
              com.ss.android.ad.R.string.ss_post_fail, Toast.LENGTH_SHORT);
        } else {
          KeyboardUtils.hideKeyboard(getContext(), imeLayout.getWindowToken());

          // When logged out, the publish is deferred until onStatus reports a successful login.
          if (!sessionManager.isLoggedIn()) {
            pendingPublish = true;
            showShareDialog();
          } else {
            submitComment(view);
          }
        }
      }
    });
    inputEditText.addTextChangedListener(new CommentTextWatcher());
  }

  /**
   * The login dialog is built once and reused; its text is replaced by AppCore's comment login
   * label when that label is not empty.
   */
  private void showShareDialog() {

    if (shareDialog == null) {
      shareDialog = new LoginDialog.Builder(activityContext)
          .setStatsParams(statHelper)
          .setLoginFrom("comment")
          .build();
    }
    if (!StringUtils.isEmpty(appConfig.getCommentLoginLabel())) {
      shareDialog.setContentText(appConfig.getCommentLoginLabel());
    }
    shareDialog.show();
  }

  /**
   * Clears the pending flag first, so a later login does not publish twice. Blank text returns
   * without a message. Text over 400 characters after trimming shows a toast: 401 is rejected and
   * 400 is sent.
   */
  private void submitComment(View btn) {
    pendingPublish = false;

    if (inputEditText.getText().toString().trim().length() == 0) {
      return;
    } else {
      if (inputEditText.getText().toString().trim().length()
          > 400) {
        ToastUtils.show(
            btn.getContext().getString(com.ss.android.ad.R.string.detail_comment_too_long),
            Toast.LENGTH_SHORT);
        return;

      } else {
        listener.onPublish(headerCover, commentType, itemId,
            inputEditText.getText().toString().trim(), answerId, commentId);
        submitted = true;
      }
    }
  }

  /**
   * If nothing was published, sends a level event and calls onDismissed. The level is 0 for a
   * comment and 1 for a reply, with the data taken from the gd_ext_json parameter. The keyboard is
   * hidden in every case.
   */
  @Override public void dismiss() {
    if (!submitted) {
      switch (commentType) {
        case 1:
          DetailEventLogger
              .sendLevelEvent(activityContext, (String) statHelper.getParam("gd_ext_json", 2), 0);
          break;
        case 2:
          DetailEventLogger
              .sendLevelEvent(activityContext, (String) statHelper.getParam("gd_ext_json", 2), 1);
          break;
      }
      listener.onDismissed(commentType, commentId);
    }
    KeyboardUtils.hideKeyboard(getContext(), imeLayout.getWindowToken());
    super.dismiss();
  }

  /**
   * Asks for the keyboard before the window appears.
   */
  @Override public void show() {
    KeyboardUtils.showKeyboard(getContext());
    super.show();
  }

  public interface CommentDialogListener {

    void onDismissed(int type, String commentId);

    void onPublish(View headerCover, int commentType, String itemId, String text, String answerId,
        String commentId);

  }

  /**
   * Enables publish only for non-blank text and colours it c7 when enabled, c3 when not.
   */
  private void updatePublishState() {
    boolean enable = (inputEditText.getText().toString().trim().length() > 0);
    publishButton.setEnabled(enable);
    if (publishButton instanceof TextView) {
      ((TextView) publishButton).setTextColor(
          getContext().getResources().getColor(
              enable ? R.color.c7 : R.color.c3
          ));
    }
  }

  private class CommentTextWatcher implements TextWatcher {

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      updatePublishState();
      updateLimitText();
    }

    /**
     * Counts the untrimmed length and shows the counter only past maxLength. For example, 2005
     * characters shows "-5".
     */
    private void updateLimitText() {
      int left = maxLength - inputEditText.getText().length();
      if (left < 0) {
        limitText.setVisibility(View.VISIBLE);
        limitText.setText(String.valueOf(left));
      } else {
        limitText.setVisibility(View.GONE);
      }
    }
  }
}

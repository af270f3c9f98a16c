/*
 * Bottom-anchored dialog that collects free text for a report, with a header back button and a
 * send button. The send button is enabled only while the trimmed text is non-empty. The caller
 * supplies a ReportListener, a message for over-long text and the length limit. showWithText
 * either fills the field or, before the views exist, stores the text for onCreate to load. Every
 * close path hides the soft keyboard and dismisses 200 ms later; sending reports the trimmed text
 * to onSubmit at once, while back paths report the raw text to onCancel after dismissing.
 */
package com.ss.android.application.article.report;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.comment.ImeFrameLayout;
import com.ss.android.article.pagenewark.R;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;

public class ReportCommentDialog extends Dialog implements ImeFrameLayout.ImeEventListener {

    /**
     * onSubmit receives the trimmed text when sending. onCancel receives the untrimmed text after
     * a dismiss from the header back button or the back key.
     */
    public static interface ReportListener {
        /**
         * 评论按钮被点击
         */
        public void onSubmit(String postTxt);

        /**
         *退出评论框
         */
        public void onCancel(String editTxt);
    }

    private TextView limitText;

    private EditText editText;

    private View publishButton;

    private TextView titleView;

    private boolean keyboardShown = false;

    private ImeFrameLayout imeLayout;
    private ReportListener listener;

    private IconFontImageView backButton;
    private Context context;
    private InputMethodManager inputMethodManager;

    private View rootView;

    private boolean unlimited = true;

    private String overLimitMessage;

    /**
     * Character limit. Above it, sending shows overLimitMessage (when that is non-empty) and the
     * counter shows a negative number.
     */
    private int maxLength;

    /**
     * Text stored by showWithText before the views exist; initViews loads it into the field.
     */
    private String initialText;

    /**
     * The activity serves as both context and owner, and its input method service is fetched once
     * so that every close path can hide the keyboard.
     */
    public ReportCommentDialog(Activity activity, ReportListener listener, String overLimitMessage, int maxLength) {
        super(activity, R.style.AppTheme_Dialog_Comment);
        this.listener = listener;
        context = activity;
        this.setOwnerActivity(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.overLimitMessage = overLimitMessage;
        this.maxLength = maxLength;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Lets touches outside the dialog reach the windows behind it while the dialog stays open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
        // Forces the keyboard up when the dialog opens, which pairs with the field requesting
        // focus in initViews.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        getWindow().setBackgroundDrawableResource(com.ss.android.uilib.R.color.transparent);
        // Full width and content height, pinned to the bottom so the input sits directly above the
        // keyboard.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        keyboardShown = false;
    }

    private void initViews() {
        // Guards against a null activity having been passed to the constructor; in that case no
        // views are built.
        if (context == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.report_comment_dialog, null);
        setContentView(rootView);
        final View emptyHeaderCover = findViewById(R.id.ss_header_cover);
        editText = (EditText) findViewById(R.id.ss_share_text);
        limitText = (TextView) findViewById(R.id.ss_limit_text);
        titleView = (TextView) findViewById(com.facebook.ads.R.id.title);
        backButton = (IconFontImageView) findViewById(R.id.back);
        backButton.setImageDrawable(
                IconDrawables.buildIcon(getContext(), com.ss.android.media.R.string.if_back_2,
                        com.ss.android.media.R.color.black, 16));

        ImageView pubBtnView = (ImageView) findViewById(R.id.publish_btn);
        pubBtnView.setImageDrawable(IconDrawables.postStateIcon(getContext()));
        publishButton = pubBtnView;

        editText.setHint(com.ss.android.ad.R.string.report_edit_hint_text);
        // Loads text stashed by showWithText when that ran before onCreate; a null value leaves
        // the field empty.
        editText.setText(initialText);

        ViewUtils.setVisibility(emptyHeaderCover, View.GONE);
        imeLayout = (ImeFrameLayout) findViewById(R.id.ime_layout);
        imeLayout.setOnImeEventListener(this);
        // Sets the send button's first enabled state from that preloaded text, before any edit
        // fires the watcher.
        updateSendButton();
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length is checked on the untrimmed text. With a limit of 10, an 11-character
                // entry shows the message; if overLimitMessage is empty, the text is sent anyway.
                if (editText.getText().toString().length() > maxLength
                        && !TextUtils.isEmpty(overLimitMessage)) {
                    ToastUtils.show(overLimitMessage, Toast.LENGTH_SHORT);
                } else {
                    // hide the keyboard first, then dismiss once it has gone
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.postDelayed(new Runnable() {
                        public void run() {
                            dismiss();
                        }
                    }, 200);
                    // Called right away, before the delayed dismiss, with leading and trailing
                    // spaces removed.
                    if (listener != null) {
                        listener.onSubmit(editText.getText().toString().trim());
                    }
                }
            }
        });
        if (!unlimited) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.addTextChangedListener(new CommentTextWatcher());
        // Focus together with the always-visible soft input mode brings the keyboard up with the
        // dialog.
        editText.requestFocus();

        titleView.setText(com.ss.android.ad.R.string.dislike_dlg_label_report);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the dialog is showing. onCancel runs after dismiss and gets the
                // untrimmed text.
                if (isShowing()) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.postDelayed(new Runnable() {
                        public void run() {
                            dismiss();
                            if (listener != null) {
                                listener.onCancel(editText.getText().toString());
                            }
                        }
                    }, 200);
                }
            }
        });

    }

    private void updateSendButton() {
        // Whitespace-only text counts as empty, so "  " keeps the send button disabled.
        boolean enable = editText.getText().toString().trim().length() > 0;
        publishButton.setEnabled(enable);
    }

    @Override
    public void onKeyboardShown() {
        keyboardShown = false;
    }

    @Override
    public void onKeyboardHidden() {
        keyboardShown = true;
    }

    @Override
    public void onBackKeyUp() {
        // The back key takes the same path as the header back button: the keyboard hides now, and
        // the dismiss and onCancel follow 200 ms later.
        if (isShowing()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.postDelayed(new Runnable() {
                public void run() {
                    dismiss();
                    if (listener != null) {
                        listener.onCancel(editText.getText().toString());
                    }
                }
            }, 200);
        }
    }

    private class CommentTextWatcher implements TextWatcher {

        public CommentTextWatcher() {
        }

        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after each edit so that the send button and the counter match the current text.
            updateSendButton();
            updateCounter();
        }

        // shows how many characters the text is over the limit
        private void updateCounter() {
            // With a limit of 100 and 103 characters, left is -3 and the counter shows "-3". At or
            // under the limit, the counter is hidden.
            int left = maxLength - editText.getText().length();
            if (left < 0) {
                limitText.setVisibility(View.VISIBLE);
                limitText.setText(String.valueOf(left));
            } else {
                limitText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before onCreate, editText is null, so the text is stored and applied when show() first
     * builds the views. Empty text with the views already built is only stored, and the field
     * keeps what it had.
     */
    public void showWithText(String text) {
        if (!TextUtils.isEmpty(text) && editText != null) {
            editText.setText(text);
            // Puts the cursor after the last character so that typing continues the text.
            editText.setSelection(text.length());
        } else {
            initialText = text;
        }
        keyboardShown = false;
        show();
    }
}

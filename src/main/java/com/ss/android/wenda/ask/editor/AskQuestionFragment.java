/*
 * A screen for writing a new question, or editing one passed in, with a title, optional body text,
 * attached images and an anonymous toggle, which is posted through AskPresenter. BaseFragment's
 * hooks read the arguments, bind and prefill the views, and wire the listeners. The fragment also
 * acts as the AskView: it exposes getters for title, content, images and anonymity, and receives
 * post success or failure callbacks. Posting needs a logged-in account. When there is none, a
 * login dialog opens, and a successful login status sets a pending flag so onResume retries the
 * post. Leaving with any input typed asks for confirmation first.
 */
package com.ss.android.wenda.ask.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.social.LoginDialog;
import com.ss.android.application.social.StatusListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.wenda.ask.adapter.AskImageAdapter;
import com.ss.android.wenda.ask.presenter.AskPresenter;
import com.ss.android.wenda.ask.view.AskToolbar;
import com.ss.android.wenda.ask.view.AskView;
import com.ss.android.wenda.common.mvp.presenter.BasePresenter;
import com.ss.android.wenda.common.mvp.view.BaseFragment;
import com.ss.android.wenda.event.QuestionPostEvent;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.network.WendaApiError;
import com.ss.android.wenda.response.PostQuestionResponse;
import com.ss.android.wenda.utils.BackPressHelper;
import com.ss.android.wenda.utils.KeyboardUtils;
import com.ss.android.wenda.utils.UrlParamUtils;
import com.ss.android.wenda.utils.WendaSettings;
import com.ss.android.wenda.widget.CommonTitleBar;
import com.ss.android.wenda.widget.ImagePickLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AskQuestionFragment extends BaseFragment
        implements StatusListener, AskToolbar.ClickCallback, AskView, BackPressHelper.BackPressListener, CommonTitleBar.TitleBarCallback, ImagePickLayout.ImagePickCallback {
    private CommonTitleBar titleBar;
    private AskToolbar toolbar;
    private View userInfoView;
    private SSImageView avatarView;
    private ScrollView scrollLayout;
    private TextView userNameView;
    private EditText questionInput;
    private EditText contentInput;
    private ImageView deleteIcon;
    private GridView imageGrid;
    private ProgressDialog progressDialog;
    private Dialog quitDialog;
    private LoginDialog loginDialog;
    /**
     * Set true by onStatus after a successful login, and consumed by onResume only when the login
     * came from posting.
     */
    private boolean pendingLogin;
    /**
     * 0 when login is started from the user info row, 1 when it is started by a post attempt; only
     * 1 triggers an automatic post on resume.
     */
    private int pendingLoginType;
    /**
     * A non-empty qid marks an edit of an existing question. It selects the postQuestion overload
     * and the QuestionPostEvent code.
     */
    private String qid;
    private Question question;
    private String gdExtJson;
    private String apiParam;
    private AskImageAdapter imageAdapter;
    /**
     * While true, the icon beside the title shows the tip drawable and tapping it opens the tip
     * URL. Once false, tapping clears the title instead.
     */
    private boolean deleteIconDefault = true;

    @Override
    protected BasePresenter createPresenter(Context context) {
        return newPresenter(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ask_fragment;
    }


    @Override
    protected void initViews(View contentView) {
        this.titleBar = (CommonTitleBar) contentView.findViewById(R.id.title_bar);
        this.toolbar = (AskToolbar) contentView.findViewById(R.id.tool_bar);
        this.userInfoView = contentView.findViewById(R.id.ask_user_info_view);
        this.avatarView = (SSImageView) contentView.findViewById(R.id.avatar_view);
        this.userNameView = (TextView) contentView.findViewById(R.id.user_name_view);
        this.questionInput = (EditText) contentView.findViewById(R.id.question_input_edittext);
        this.deleteIcon = (ImageView) contentView.findViewById(R.id.delete_icon);
        this.contentInput = (EditText) contentView.findViewById(R.id.write_content_edittext);
        this.imageGrid = (GridView) contentView.findViewById(R.id.add_image_gridview);
        this.scrollLayout = (ScrollView) contentView.findViewById(R.id.scroll_layout);
    }

    @Override
    protected void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.question = args.getParcelable("question_info");
            this.gdExtJson = args.getString("gd_ext_json");
            this.apiParam = args.getString("api_param");
            // Runs only when arguments exist; without arguments question, gdExtJson and apiParam
            // all stay null. The raw api_param is rewritten with the wenda_question_post source
            // appended.
            this.apiParam = UrlParamUtils.buildUrlWithSource(this.apiParam, null, "wenda_question_post");
        }
    }

    @Override
    protected void setupViews(View contentView, Bundle savedInstanceState) {
        this.titleBar.setBackIcon(IconDrawables.closeIconFeed(getActivity()));
        this.titleBar.setMoreIconVisibility(false);
        this.toolbar.bindFragment(this);
        this.imageAdapter = new AskImageAdapter(this.getFragmentManager());
        this.imageGrid.setAdapter(this.imageAdapter);

        // With no question passed in, this is a new question: show the configured placeholder and
        // the tip icon. Otherwise prefill the title, text and images from the question being
        // edited.
        if (this.question == null) {
            String placeHolder = WendaSettings.getInstance().getPostQuestionPlaceholder();
            this.questionInput.setHint(placeHolder);
            this.deleteIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_question_c3));
        } else {
            this.questionInput.setText(this.question.title);
            if (this.question.content != null) {
                this.contentInput.setText(this.question.content.text);
                this.imageAdapter.setImages(this.question.content.large_image_list);
            }
            this.deleteIcon.setImageResource(R.drawable.deleteicon_search_nav);
            ((AskPresenter) this.getPresenter()).updateTitleLength();
            this.refreshToolbar();
            this.qid = this.question.qid;
            this.deleteIconDefault = false;
        }
        this.questionInput.requestFocus();

        // The anonymous checkbox is shown when logged in or when editing. Passing the question's
        // is_anonymous_ask to onCheckChanged fills in the avatar and name to match.
        if (SocialAccountManager.getInstance().isLoggedIn() || this.question != null) {
            toolbar.setCheckBoxVisible(true);
            onCheckChanged(this.question != null && this.question.is_anonymous_ask == 1);
            toolbar.setViewChecked(this.question != null && this.question.is_anonymous_ask == 1);
        } else {
            // A logged-out user sees a sign-up prompt. Tapping it starts login type 0, which
            // refreshes the header on success but does not post on resume.
            toolbar.setCheckBoxVisible(false);
            userNameView.setText(R.string.sign_up_ask_text);
            userInfoView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    startLogin(0);
                }
            });
        }


    }

    @Override
    protected void bindListeners(View contentView) {
        this.titleBar.setClickCallback(this);
        this.toolbar.setClickCallback(this);
        this.toolbar.setImagePickClickCallback(this);
        this.questionInput.addTextChangedListener(this.textWatcher);
        this.deleteIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                // deleteIconDefault is read at click time, so the same listener opens tips before
                // any title is typed and clears the title afterwards.
                if (deleteIconDefault) {
                    String url = WendaSettings.getInstance().getAskTipUrl();
                    if (!TextUtils.isEmpty(url)) {
                        SchemeRouter.getInstance().openUri(getActivity(), url, (EventParams) null);
                    }
                } else {
                    questionInput.setText("");
                }
            }
        });
        // Hide the keyboard when the content is flung
        this.scrollLayout.setOnTouchListener(new View.OnTouchListener() {
            // One tracker lives for the life of this listener and collects every touch event, so
            // each gesture's velocity is computed from its own movements.
            VelocityTracker tracker = VelocityTracker.obtain();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tracker.addMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Units of 1000 give pixels per second. For example, a vertical fling at
                        // 350 px/s exceeds the 200 threshold and hides the keyboard, while a slow
                        // 150 px/s drag leaves it up.
                        tracker.computeCurrentVelocity(1000);
                        int xv = (int) tracker.getXVelocity();
                        int yv = (int) tracker.getYVelocity();
                        if (Math.abs(xv) > 200 || Math.abs(yv) > 200) {
                            KeyboardUtils.hideSoftInput(getContext());
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });

    }

    protected AskPresenter newPresenter(Context context) {
        return new AskPresenter(context);
    }


    @Override
    public void onBackClick() {
        this.confirmExit();
    }

    @Override
    public void onMoreClick() {

    }

    private void confirmExit() {
        // The raw, untrimmed text is checked, so a field holding only spaces still counts as input
        // and triggers the confirmation dialog.
        if (TextUtils.isEmpty(this.questionInput.getText()) &&
                TextUtils.isEmpty(this.contentInput.getText())
                && CollectionUtils.isEmpty(this.getImages())) {
            getActivity().finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_quit_title);
            builder.setNegativeButton(com.ss.android.ad.R.string.cancel, null);
            builder.setPositiveButton(com.ss.android.ad.R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            // The dialog is kept in a field so onDestroy can dismiss it if the fragment dies while
            // it is showing.
            this.quitDialog = builder.create();
            this.quitDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toolbar turns the activity result into a local file path. An empty path means the
        // result was not an image pick or produced nothing.
        String localPath = toolbar.parseImageResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(localPath)) {
            // The new image carries only a local URI and an empty URL list. Its remote uri is
            // filled in later by addImage, which matches on local_uri.
            Image image = new Image();
            image.local_uri = localPath;
            image.url_list = new ArrayList<>();
            this.imageAdapter.addImage(image);
        }
    }


    private void startLogin(int loginType) {
        this.pendingLoginType = loginType;
        // The listener is added on every call. onStatus removes it after a successful login, and
        // onDestroy removes it in any case.
        SocialAccountManager.getInstance().addListener(this);
        // The login dialog is built once and then reused on later calls.
        if (this.loginDialog == null) {
            LoginDialog.Builder builder = new LoginDialog.Builder(this.getActivity());
            builder.setStatsParams(this.eventParamHelper);
            builder.setLoginFrom("question_ask");
            this.loginDialog = builder.build();
        }
        this.loginDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes the post that was interrupted by login. The flag is cleared afterwards, so the
        // retry happens once.
        if (pendingLogin && pendingLoginType == 1) {
            onPostClicked();
            pendingLogin = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (quitDialog != null) {
            quitDialog.dismiss();
        }

        if (loginDialog != null) {
            loginDialog.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        SocialAccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onPostClicked() {
        // Checks run in order: a valid title length, then network availability, then login. Only
        // after all three does the sending dialog appear.
        if (((AskPresenter) getPresenter()).checkTitleLength()) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(com.ss.android.ad.R.string.ss_error_no_connections, Toast.LENGTH_SHORT);
            } else {
                submitQuestion();
            }
        }
    }

    private void submitQuestion() {
        if (SocialAccountManager.getInstance().isLoggedIn()) {
            doSubmit();
        } else {
            this.startLogin(1);
        }
    }

    private void doSubmit() {
        this.showSendingDialog();
        // An empty qid posts a new question; otherwise the existing question with that id is
        // updated.
        if (TextUtils.isEmpty(qid)) {
            ((AskPresenter) this.getPresenter()).postQuestion(apiParam);
        } else {
            ((AskPresenter) this.getPresenter()).postQuestion(qid, apiParam);
        }

    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        if (isChecked) {
            avatarView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.head_anonymously));
            this.userNameView.setText(R.string.anonymously_ask_text);
        } else {
            ImageLoader.loadImage(this.getContext(), SocialAccountManager.getInstance().getAvatarUrl(), avatarView, R.drawable.head_default);
            this.userNameView.setText(SocialAccountManager.getInstance().getUserName());
        }
    }

    @Override
    public void onStatus(boolean success, int requestType) {
        // The view check avoids touching toolbar and header views after they are gone. The
        // listener is removed only on success, so a failed attempt still receives later status
        // updates.
        if (success && this.isViewCreated()) {
            this.toolbar.setCheckBoxVisible(true);
            this.onCheckChanged(false);
            pendingLogin = true;
            SocialAccountManager.getInstance().removeListener(this);
            // Once logged in, the header no longer opens login.
            this.userInfoView.setOnClickListener(null);
        }
    }


    /**
     * The enabled flag stops this watcher from reacting to its own setText calls. The nested
     * callbacks from setText skip their work, and afterTextChanged always resets the flag to true.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private boolean enabled = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!enabled) {
                return;
            }

            // A fully replaced title gets a trailing question mark
            if (!TextUtils.isEmpty(s) && start == 0 && count == s.length()) {
                if ((s.charAt(s.length() - 1) != '?' && s.charAt(s.length() - 1) != '?')) {
                    StringBuilder builder = new StringBuilder(s).append("?");
                    enabled = false;
                    questionInput.setText(builder.toString());
                }
                questionInput.setSelection(count);
            }
            // Called on every change, so the icon's visibility and mode track the current title.
            updateDeleteIcon(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getActivity() != null && s != null && enabled) {
                String text = s.toString();
                // Titles are kept to a single line by removing newlines. For example, "ab\n" with
                // the cursor at 3 becomes "ab" with the cursor at min(2, 2) = 2. Math.min keeps
                // the cursor within the shorter text when several newlines are removed.
                if (!TextUtils.isEmpty(text) && text.contains("\n")) {
                    int currentSelectionPosition = questionInput.getSelectionStart();
                    text = text.replaceAll("\n", "");
                    enabled = false;
                    questionInput.setText(text);
                    questionInput.setSelection(Math.min(text.length(), currentSelectionPosition - 1));
                }
                ((AskPresenter) getPresenter()).updateTitleLength();
                AskQuestionFragment.this.refreshToolbar();
            }
            enabled = true;
        }
    };


    private void showSendingDialog() {
        // Skips showing a dialog when the view is gone or the activity is closing, where showing a
        // window could fail.
        if (!this.isViewCreated() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(getActivity());
        }

        // The same dialog is reused across attempts, and its message is reset each time it is
        // shown.
        this.progressDialog.show();
        progressDialog.setMessage(getString(R.string.answer_editor_sending_pic));
        KeyboardUtils.hideSoftInput(getActivity());
    }


    private void hideSendingDialog() {
        if (this.progressDialog != null && this.isViewCreated()) {
            this.progressDialog.dismiss();
        }
    }

    private void updateDeleteIcon(String s) {
        // The icon is hidden whenever the title is empty, in either mode.
        ViewUtils.setVisibility(this.deleteIcon, TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

        // Switches from the tip icon to the clear icon on the first non-empty title and never
        // switches back, even if the title is emptied again.
        if (this.deleteIconDefault && !TextUtils.isEmpty(s)) {
            this.deleteIconDefault = false;
            this.deleteIcon.setImageResource(R.drawable.deleteicon_search_nav);
        }
    }

    private void refreshToolbar() {
        // The post button is enabled purely from the presenter's title-length validity.
        toolbar.setPostEnabled(((AskPresenter) getPresenter()).isTitleLengthValid());
    }

    @Override
    public String getTitle() {
        Editable text = this.questionInput.getText();
        // Leading and trailing whitespace is trimmed before the title is handed to the presenter.
        return text != null ? text.toString().trim() : "";
    }

    @Override
    public String getContent() {
        Editable text = this.contentInput.getText();
        return text != null ? text.toString().trim() : "";
    }

    @Override
    public boolean isAnonymous() {
        return this.toolbar.isChecked();
    }

    @Override
    public ArrayList<Image> getImages() {
        return this.imageAdapter.getImages();
    }

    @Override
    public void addImage(Image image) {
        // Finds the pending image whose local_uri matches and copies the remote uri onto it. The
        // loop stops at the first match, and an image with no match is ignored.
        ArrayList<Image> images = getImages();
        if (image != null && images != null) {
            int size = getImages().size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(image.local_uri, images.get(i).local_uri)) {
                    images.get(i).uri = image.uri;
                    break;
                }
            }
        }
    }

    @Override
    public void onPostFailure(Throwable e) {
        hideSendingDialog();
        // A server-provided tip is shown when present; any other error, or an empty tip, falls
        // back to the generic failure message.
        if (e instanceof WendaApiError && !TextUtils.isEmpty(((WendaApiError) e).mErrorTips)) {
            ToastUtils.show(((WendaApiError) e).mErrorTips, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(R.string.answer_editor_send_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPostSuccess(PostQuestionResponse response) {
        hideSendingDialog();
        ToastUtils.show(R.string.answer_editor_send_success, Toast.LENGTH_SHORT);
        Activity activity = getActivity();
        // After a successful post, the optional schema is opened first, then RESULT_OK is set and
        // the event is posted before the activity finishes.
        if (activity != null && !activity.isFinishing() && this.isViewCreated()) {
            if (!TextUtils.isEmpty(response.schema)) {
                SchemeRouter.getInstance().openUriWithExtras(activity, response.schema, null, null);
            }
            activity.setResult(Activity.RESULT_OK);
            if (TextUtils.isEmpty(qid)) {
                // Event code 0 marks a new question and 1 marks an edit, based on whether a qid
                // was present.
                EventBus.getDefault().post(new QuestionPostEvent(0));
            } else {
                EventBus.getDefault().post(new QuestionPostEvent(1));
            }
            activity.finish();
        }
    }

    @Override
    public boolean checkImageLimit() {
        // Returns true when the grid already holds 3 images, showing a toast that includes the
        // limit.
        if (this.imageAdapter.getCount() == 3) {
            ToastUtils.show(getString(R.string.ask_image_max_num_hint, 3), Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        confirmExit();
        // Always consumes the back press so that confirmExit decides whether to finish.
        return true;
    }
}

/*
 * Edits the user's display name and avatar in a centered dialog that cannot be closed by back
 * press or an outside tap. The starting values come from the arguments or, when those are empty,
 * from SocialAccountManager. Camera and gallery picks and the actual upload go through
 * AccountModifyHelper, which calls back into onResult to report and dismiss. The host must forward
 * activity results to handleActivityResult and call setAvatarChanged and updateAvatar after a
 * crop. The last dialog created is kept in a static field until it is dismissed.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.article.pagenewark.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.dialog.BaseDialogFragment;
import com.ss.android.uilib.toast.ToastUtils;

/**
 * The modify profile screen.
 */
public class ModifyProfileDialog extends BaseDialogFragment implements View.OnClickListener, ResultCallback2, HeadPicPickDialog.PickListener {

    /**
     * Receives the close notice after the dialog has been dismissed.
     */
    public interface ModifyCallback {
        void onDismissed(boolean canceled);
    }

    /**
     * Empty arguments fall back to the account's current name and avatar URL, so originalName and
     * originalAvatar always come from one of the two sources.
     */
    private ModifyProfileDialog(Activity activity, String userAvatar, String userName) {
        super(activity, R.style.detail_more_dlg);
        this.activity = activity;
        account = SocialAccountManager.getInstance();
        photoPicDialog = HeadPicPickDialog.newInstance();
        imageHelper = new AccountModifyHelper(activity);
        imageHelper.setCallback(this);
        originalName = TextUtils.isEmpty(userName) ? account.getUserName() : userName;
        originalAvatar = TextUtils.isEmpty(userAvatar) ? account.getAvatarUrl() : userAvatar;
    }

    private ModifyCallback callback;

    public void setCallback(ModifyCallback callback) {
        this.callback = callback;
    }

    /**
     * The close button reports "dismiss" through onResult. Both the avatar image and its label
     * open the photo picker.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.modify_close:
                onResult("dismiss");
                break;
            case R.id.save_profile:
                saveProfile();
                break;
            case R.id.head_icon:
            case R.id.modify_photo_lable:
                pickPhoto();
                break;

        }
    }

    /**
     * 处理当前由那个位置弹出的这个Dialog以便在日志中统计用.
     */
    private String clickPosition = "unKnown";

    private SSImageView avatarView;
    private EditText nameEdit;
    private TextView saveButton;
    private SSTextView photoLabel;
    private IconFontImageView closeButton;

    private View dialogContainer;

    /**
     * Set only through setAvatarChanged; it decides whether saving uploads the cropped image.
     */
    private boolean avatarChanged = false;
    /**
     * Holds the last dialog built by either create method and is cleared in dismiss.
     */
    private static ModifyProfileDialog instance;

    private Activity activity;

    InputMethodManager inputMethodManager;

    public static ModifyProfileDialog create(Activity activity) {
        instance = new ModifyProfileDialog(activity, null, null);
        return instance;
    }

    public static ModifyProfileDialog create(Activity activity, String userAvatar, String userName) {
        instance = new ModifyProfileDialog(activity, userAvatar, userName);
        return instance;
    }

    private SocialAccountManager account;
    private final String originalName;
    private final String originalAvatar;
    private HeadPicPickDialog photoPicDialog;

    @Override
    public void onCameraClick() {
        imageHelper.takePhoto();
    }

    @Override
    public void onGalleryClick() {
        imageHelper.pickPhoto();
    }

    private AccountModifyHelper imageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_modify_dialog);

        Window window = getWindow();
        // Makes the window receive outside touches, which onTouchEvent uses to hide the keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        dialogContainer = findViewById(R.id.modify_dialog_container);

        window.setWindowAnimations(R.style.AppTheme_Animation_LargeImage);
        avatarView = (SSImageView) findViewById(R.id.head_icon);
        photoLabel = (SSTextView) findViewById(R.id.modify_photo_lable);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        closeButton = (IconFontImageView) findViewById(R.id.modify_close);
        saveButton = (TextView) findViewById(R.id.save_profile);
        photoLabel.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Back and outside touches do not close the dialog. It closes only through the close
        // button or onResult.
        setCancelable(false);

        // Focuses the name field and opens the keyboard about 100 ms later, once the window is
        // showing.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    nameEdit.requestFocus();
                    inputMethodManager.showSoftInput(nameEdit, 0);
                }
            }
        }, 100);


        // Fills the fields before the watcher is added, so the initial setText does not trigger
        // the length check.
        populateFields();
        nameEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty name greys out the save button; any text highlights it.
                if (s.length() == 0) {
                    saveButton.setBackgroundResource(R.drawable.modify_save_unselect_bg);
                    nameEdit.setSelection(0);
                } else {
                    saveButton.setBackgroundResource(R.drawable.modify_save_select_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = nameEdit.getSelectionStart();
                editEnd = nameEdit.getSelectionEnd();

                // Past 25 characters, a toast is shown and the character before the cursor is
                // removed. For example, typing a 26th character at the end puts the cursor at 26,
                // so range 25 to 26 is deleted and the cursor is placed at 25.
                if (temp.length() > 25) {
                    ToastUtils.show(com.ss.android.ad.R.string.account_length_name_input_too_more_tip,
                            Toast.LENGTH_LONG);
                    // With the cursor at 0 there is no character before it, so the first character
                    // is removed instead.
                    if (editStart - 1 < 0) {
                        s.delete(0, 1);
                    } else {
                        s.delete(editStart - 1, editEnd);
                    }
                    nameEdit.setText(s);
                    nameEdit.setSelection(25);
                }
            }
        });
    }

    /**
     * Places the cursor at the end of the starting name and loads the starting avatar with a
     * loading placeholder.
     */
    private void populateFields() {

        nameEdit.setText(originalName);
        nameEdit.setSelection(originalName.length());

        ImageLoader.loadImage(getContext(), originalAvatar, avatarView, R.drawable.headportrait_loading);
    }

    private void pickPhoto() {

        photoPicDialog.setListener(this);
        photoPicDialog.show(activity.getFragmentManager(), "choose photo");
    }

    /**
     * A changed name and a changed avatar are each submitted separately, so both requests can go
     * out on one save. If nothing changed, the dialog closes with "done" right away.
     */
    private void saveProfile() {

        String newName = nameEdit.getText().toString();
        if (isNameChanged()) {
            imageHelper.submitNickname(newName);
        }

        // Sends the cropped image path along with the text currently in the field.
        if (avatarChanged) {
            imageHelper.saveAccountInfo(imageHelper.getCroppedPath(), newName);
        }
        // When something changed, the dialog stays open. The helper reports back through
        // onResult, which dismisses it.
        if (!isNameChanged() && !avatarChanged) {
            onResult("done");
        }
    }

    /**
     * Clearing the field does not count as a change, so an empty name is never submitted.
     */
    private boolean isNameChanged() {
        String newName = nameEdit.getText().toString();
        return !originalName.equals(newName) && !newName.isEmpty();
    }

    public void showAt(String clickPosition) {
        this.clickPosition = clickPosition;
        show();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Reports what changed and then dismisses. It is used by the close button, by an unchanged
     * save, and as the helper's completion callback.
     */
    @Override
    public void onResult(String clickBy) {
        reportSave(clickBy);
        dismiss();
    }

    /**
     * Always passes true to the callback and then drops it, so the callback fires at most once.
     * The static instance is cleared as well.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (callback != null) {
            callback.onDismissed(true);
        }
        callback = null;
        instance = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Must be called from the host's onActivityResult, because the camera and gallery results go
     * to the activity.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        imageHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Also highlights the save button when its view exists, so saving is offered even if the name
     * is unchanged.
     */
    public void setAvatarChanged(boolean avatarChanged) {

        if (saveButton != null) {
            saveButton.setBackgroundResource(R.drawable.modify_save_select_bg);
        }
        this.avatarChanged = avatarChanged;
    }

    /**
     * Shows the cropped image only after the helper has produced a path.
     */
    public void updateAvatar() {

        if (imageHelper.getCroppedPath() != null) {

            ImageLoader.loadImageCropped(getContext(), imageHelper.getCroppedPath(), avatarView, R.drawable.headportrait_loading, true);
        }
    }

    /**
     * 上报修改头像和昵称的点击事件
     */
    private void reportSave(String clickBy) {
        // Records whether the avatar and name changed, what closed the dialog, and where it was
        // opened from (clickPosition, "unKnown" unless showAt was used).
        StatEventLabels.UserPortraitNameChangeClickEvent event = new StatEventLabels.UserPortraitNameChangeClickEvent();
        event.isChangeAvatar = this.avatarChanged ? 1 : 0;
        // Evaluated at report time, so the name counts as changed only if the field still differs
        // from the original and is not empty.
        event.isChangeName = !isNameChanged() ? 0 : 1;
        event.clickby = clickBy;
        event.position = clickPosition;
        EventReporter.report(activity, event);
    }

    /**
     * Any touch-down that reaches the dialog hides the keyboard before normal touch handling
     * continues.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}

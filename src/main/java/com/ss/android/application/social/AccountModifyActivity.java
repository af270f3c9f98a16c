/*
 * Edit screen for the signed-in user's nickname and avatar. onCreate binds the views and listeners
 * first, then initData fills in the current name and avatar from SocialAccountManager. Photo
 * picking goes through HeadPicPickDialog and AccountModifyHelper: results for request codes 0 and
 * 1 go to the helper, and request code 13 marks the photo as changed and shows the cropped file.
 * Cancel and Back compare the typed name and photoChanged with the stored values, then either
 * close the screen or show the discard dialog. saveAccount submits only what changed. onResult,
 * the callback given to both the helper and the discard dialog, closes the screen.
 */
package com.ss.android.application.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AccountModifyActivity extends BaseActivity
        implements ResultCallback2, HeadPicPickDialog.PickListener {

    private ImageView cancelButton;
    private TextView saveButton;
    private SSImageView headImage;
    private EditText nameInput;
    /**
     * Boxed and null until initData sets it, so the listeners depend on initData having run.
     */
    private Boolean photoChanged;
    private Boolean ready;
    private HeadPicPickDialog photoDialog;
    private AccountModifyDiscardDialog discardDialog;
    /**
     * Path of the cropped avatar. It stays null until applyPhoto gets a cropped path from the
     * helper.
     */
    private String avatarPath = null;
    private AccountModifyHelper photoPicker;
    protected SocialAccountManager userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_account_change_ms);
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        photoChanged = false;
        ready = false;
        photoPicker = new AccountModifyHelper(this);
        photoDialog = HeadPicPickDialog.newInstance();
        photoDialog.setListener(this);
        discardDialog = AccountModifyDiscardDialog.newInstance();
        discardDialog.setCallback(this);
        // Assigned before setText below, because setText fires the text watcher, which compares
        // the text with userInfo.
        userInfo = SocialAccountManager.getInstance();
        photoPicker.setCallback(this);
        nameInput.setText(userInfo.getUserName());
        // Places the cursor after the last character of the loaded name.
        nameInput.setSelection(userInfo.getUserName().length());
        ImageLoader.loadCircleImage(getApplicationContext(), userInfo.getAvatarUrl(), headImage, R.drawable.headportrait_loading);
        // Toggles the soft keyboard 500 ms after setup instead of at once.
        nameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    private void initListeners() {
        findViews();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = nameInput.getText().toString();
                // Closes directly when nothing changed or when discardDialog is null
                // (closeActivity sets it to null). Otherwise it asks whether to discard the edits.
                if (discardDialog == null || (!photoChanged && username.equals(userInfo.getUserName()))) {
                    closeActivity();
                } else {
                    discardDialog.show(getFragmentManager(), "Discard Modify");
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAccount();
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.show(getFragmentManager(), "choose photo");
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The save button uses c3 when the field is empty or matches the stored name, and
                // c7 for any other name.
                if (s.length() == 0) {
                    saveButton.setTextColor(getResources().getColor(R.color.c3));
                    nameInput.setSelection(0);
                } else {
                    if (!s.toString().equals(userInfo.getUserName())) {
                        saveButton.setTextColor(getResources().getColor(R.color.c7));
                    } else {
                        saveButton.setTextColor(getResources().getColor(R.color.c3));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = nameInput.getSelectionStart();
                selectionEnd = nameInput.getSelectionEnd();
                // When previousText is longer than 25, a tip is shown and the character before the
                // cursor is removed (the first character if the cursor is at 0). The text is then
                // set back and the cursor placed at 25. For example, with the cursor at 26,
                // delete(25, 26) removes the character just typed.
                if (previousText.length() > 25) {
                    ToastUtils.show(com.ss.android.ad.R.string.account_length_name_input_too_more_tip, Toast.LENGTH_LONG);
                    if (selectionStart - 1 < 0) {
                        editable.delete(0, 1);
                    } else {
                        editable.delete(selectionStart - 1, selectionEnd);
                    }
                    nameInput.setText(editable);
                    nameInput.setSelection(25);
                }
            }
        });
    }

    private void findViews() {
        cancelButton = (ImageView) findViewById(R.id.ss_change_account_cancle);
        cancelButton.setImageDrawable(IconDrawables.buildCloseIcon(this, R.color.black_icon, 16));
        saveButton = (TextView) findViewById(R.id.ss_change_account_save);
        nameInput = (EditText) findViewById(R.id.account_name_text);
        headImage = (SSImageView) findViewById(R.id.account_head_image);
    }


    /**
     * Sets discardDialog to null so later Cancel or Back presses close directly. It hides the
     * keyboard, then finishes 200 ms later from a Timer task, which cancels its own Timer. Without
     * an InputMethodManager it finishes at once.
     */
    private void closeActivity() {
        discardDialog = null;
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    finish();
                }
            }, 200);
        } else {
            finish();
        }
    }

    private void saveAccount() {
        // An empty field falls back to the stored name, so nameChanged is false and no nickname is
        // submitted.
        String nickName = nameInput.getText() != null ? nameInput.getText().toString() : "";
        if (TextUtils.isEmpty(nickName)) {
            nickName = userInfo.getUserName();
        }
        boolean nameChanged = !nickName.equals(userInfo.getUserName());

        if (nameChanged) {
            saveButton.setTextColor(getResources().getColor(R.color.c7));
            // The nickname is submitted on its own when it changed. If the photo also changed,
            // saveAccountInfo receives the trimmed name as well.
            photoPicker.submitNickname(nickName);
        }
        if (photoChanged) {
            saveButton.setTextColor(getResources().getColor(R.color.c7));
            photoPicker.saveAccountInfo(avatarPath, nickName.trim());
        } else {
            // With no new photo, any progress the helper is showing is dismissed.
            if (photoPicker.isProgressShowing()) {
                photoPicker.dismissProgress();
            }
        }
    }


    /**
     * System Service Method: Activity Result Callback
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Codes 0 and 1 go to the helper. The helper's handling is what later leads to the
            // code 13 result handled below.
            if (requestCode == 0 || requestCode == 1) {
                photoPicker.onActivityResult(requestCode, resultCode, data);
            }
            if (requestCode == 13) {
                // photoChanged is set before applyPhoto runs, so it stays true even when no
                // cropped path is found.
                photoChanged = true;
                applyPhoto();
            }
        }
    }

    /**
     * 应用修改后的照片
     */
    public void applyPhoto() {
        // The helper's cropped path becomes the avatar to upload. A null path leaves the preview
        // and button color unchanged.
        avatarPath = photoPicker.getCroppedPath();
        if (avatarPath != null) {
            photoChanged = true;
            saveButton.setTextColor(getResources().getColor(R.color.c7));
            ImageLoader.loadImageCropped(getApplicationContext(), photoPicker.getCroppedPath(), headImage,
                    R.drawable.headportrait_loading, true);
        }
    }

    @Override
    public void onCameraClick() {
        photoPicker.takePhoto();
    }

    @Override
    public void onGalleryClick() {
        photoPicker.pickPhoto();
    }

    @Override
    public void onResult(String result) {
        this.closeActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String newName = nameInput.getText().toString();
        // Back first dismisses the helper's progress if it is showing. Otherwise it uses the same
        // close-or-discard rule as the cancel button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (photoPicker.isProgressShowing()) {
                photoPicker.dismissProgress();
            } else {
                if (discardDialog == null || (!photoChanged && newName.equals(userInfo.getUserName()))) {
                    this.closeActivity();
                } else {
                    discardDialog.show(getFragmentManager(), "Discard Modify");
                }
            }
        }
        // Returns false for every key, so this method never reports the key as consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void overridePendingTransitionCompat(int enterAnim, int exitAnim) {
        // The passed animations are replaced with the slide-to-and-from-bottom pair.
        super.overridePendingTransitionCompat(R.anim.slide_in_from_bottom_with_short_time,
                R.anim.slide_out_to_bottom_with_short_time);
    }

}

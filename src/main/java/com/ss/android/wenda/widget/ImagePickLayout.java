package com.ss.android.wenda.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.article.pagenewark.R;

import java.lang.ref.WeakReference;

/**
 * A toolbar with a button that picks a picture from the gallery for the fragment it is bound to.
 * The fragment hands its activity results to parseImageResult, which gives the picked file's path.
 */
public class ImagePickLayout extends LinearLayout {
    private static final int REQUEST_PICK_IMAGE = 10021;

    public interface ImagePickCallback {
        /**
         * True when no further picture may be added; the pick is then not started.
         */
        boolean checkImageLimit();
    }

    protected View imagePickView;
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<ImagePickCallback> pickCallbackRef;

    public ImagePickLayout(Context context) {
        super(context);
    }

    public ImagePickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imagePickView = findViewById(R.id.pick_pic_gallery);
        if (imagePickView == null) {
            imagePickView = new ImageView(getContext());
            addView(imagePickView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void bindFragment(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
        if (imagePickView != null) {
            imagePickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage();
                }
            });
        }
    }

    /**
     * Lets go of the bound fragment and the callback, e.g. when the page is destroyed.
     */
    public void release() {
        if (imagePickView != null) {
            imagePickView.setOnClickListener(null);
        }
        fragmentRef = null;
        pickCallbackRef = null;
    }

    public void setImagePickClickCallback(ImagePickCallback callback) {
        pickCallbackRef = new WeakReference<>(callback);
    }

    private void pickImage() {
        ImagePickCallback callback = pickCallbackRef == null ? null : pickCallbackRef.get();
        if (callback != null && callback.checkImageLimit()) {
            return;
        }
        Fragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * The local path of the picture that the gallery returned, or null when the result is not a
     * picked picture.
     */
    public String parseImageResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

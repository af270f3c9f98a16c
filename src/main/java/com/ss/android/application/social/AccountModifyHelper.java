/*
 * Drives profile editing: getting an avatar from the camera or gallery, cropping it to a square
 * JPEG file, and uploading the avatar or a new nickname. takePhoto and pickPhoto request
 * permissions when needed, then start the camera with request 0 or the gallery with request 1. The
 * host activity must pass its results to onActivityResult, which starts the system crop activity
 * with request 13 and has it write into cropFile. The caller reads that file through
 * getCroppedPath. saveAccountInfo and submitNickname share one progress dialog, call SocialApi off
 * the main thread, update SocialAccountManager on success, post AccountInfoUpdatedEvent and report
 * "done" to the callback.
 */
package com.ss.android.application.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bytedance.common.utility.StringUtils2;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AccountModifyHelper {
    private String TAG = "AccountModifyHelper";
    /**
     * Told "done" after a successful nickname or avatar save. It may be null, in which case
     * success is announced only through the event bus.
     */
    private ResultCallback2 callback;

    /**
     * Fixed file that the camera is told to write into. onActivityResult reads back the same file
     * for request 0, so each capture replaces the previous one.
     */
    private File avatarFile;
    /**
     * Null until the first crop. Each crop deletes it and recreates it under the same name.
     */
    private File cropFile;
    private Activity activity;

    /**
     * Shared by both network calls. Because it is cancelable, the user can close it while a
     * request runs; the request's result is still applied afterward.
     */
    private ProgressDialog progressDialog;

    public AccountModifyHelper(Activity activity) {

        this.activity = activity;

        File dir = AvatarStorage.getAvatarDir(activity);

        // Only the path is built here; the file is not created.
        avatarFile = new File(dir, "avatar01.jpeg");


        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressDrawable(activity.getResources().getDrawable(R.drawable
                .account_modify_prograss_bg));
        progressDialog.setCancelable(true);
    }

    public void setCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    public void takePhoto() {

        // Without permission 3, permissions 3 and 5 are requested together. The camera opens only
        // from onGranted, and a denial does nothing, with no message.
        if (!PermissionHelper.hasPermissions(3)) {
            PermissionHelper.requestPermissions(activity,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            openCamera();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                        }
                    }, new int[]{3, 5});
        } else {
            openCamera();
        }
    }

    public void pickPhoto() {
        // A denial leaves the gallery closed and shows nothing.
        if (!PermissionHelper.hasPermissions(5)) {
            PermissionHelper.requestPermissions(activity,
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            openGallery();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                        }
                    }, new int[]{5});

        } else {
            openGallery();
        }
    }

    /**
     * The host activity must call this with its own results. Only request 0 (camera) and request 1
     * (gallery) are acted on here; every other code, including the crop's 13, falls through to
     * default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // camera
            case 0:
                // Any result except cancel counts as a capture, since the camera wrote to
                // avatarFile rather than returning data. Errors are swallowed, and isfrom=true
                // makes startCrop use the URI unchanged.
                if (resultCode != Activity.RESULT_CANCELED) {
                    try {
                        File outFile = avatarFile;
                        Uri uri = FileUriHelper.getUri(activity, outFile);
                        startCrop(uri,true);
                    } catch (Exception e) {
                        //do nothing;
                    }

                }
                break;

            case 1:
                if (resultCode != Activity.RESULT_CANCELED && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Uri newUri = uri;
                        // URIs from this documents storage authority are first decoded and
                        // reinserted into MediaStore, so the lookup below has a media URI to
                        // query. If that copy fails, newUri is null, getPathFromUri returns null
                        // and no crop starts.
                        if (uri.toString().startsWith("content://com.google" +
                                ".android.apps.docs.storage/document")) {
                            newUri = copyStreamToUri(activity, uri);
                        }
                        // Resolved to a file-system path so the file can be checked for existence
                        // before the crop starts.
                        String path = getPathFromUri(activity, newUri);
                        if (!StringUtils.isEmpty(path)) {
                            File f = new File(path);
                            Uri u = FileUriHelper.getUri(activity, f);

                            if (f.exists()) {
                                // When FileUriHelper gives a file URI, the path is mapped back to
                                // a MediaStore content URI for the cropper; otherwise that URI is
                                // used. A null result from getImageUriFromPath makes startCrop
                                // return at once.
                                startCrop("file".equals(u.getScheme()) ?
                                        getImageUriFromPath(activity, path) : u,false);
                            }
                        }
                    }
                }
                break;



            default:
                break;
        }
    }

    /**
     * Returns the URI's path for file URIs and for URIs without a scheme, and the whole string for
     * http. For content URIs it reads the DATA column, first by querying the URI itself, then by
     * treating the last path segment as an ID in external images. Any other scheme gives null, and
     * a failed content lookup usually gives an empty string.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (!StringUtils.isEmpty(scheme) && !"file".equals(scheme)) {
                if ("http".equals(scheme)) {
                    path = uri.toString();
                } else if ("content".equals(scheme)) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(uri, filePathColumn, null, null,
                                null);
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(0);
                        } else {
                            // An empty cursor gives an empty string rather than null, which
                            // triggers the ID-based fallback below.
                            path = "";
                        }
                    } catch (Exception e) {
                        path = "";
                    } finally {
                        if (null != cursor) {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (StringUtils.isEmpty(path)) {
                        cursor = null;
                        try {
                            ContentResolver mContentResolver = context.getContentResolver();

                            String id = uri.getLastPathSegment();
                            // A document ID such as "image:42" keeps only the part after the
                            // colon, "42", which is then matched against the _ID of external
                            // images.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !StringUtils.isEmpty(id) && id.contains(":"
                            )) {
                                String[] arr = id.split(":");
                                id = arr[1];
                            }
                            cursor = mContentResolver.query(MediaStore.Images.Media
                                            .EXTERNAL_CONTENT_URI, filePathColumn,
                                    MediaStore.Images.Media._ID + "= ?", new String[]{id}, null);
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(0);
                            }
                        } catch (Exception e) {

                        } finally {
                            if (null != cursor) {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached for file URIs and for URIs with no scheme.
                path = uri.getPath();
            }
        }

        return path;
    }

    /**
     * Shows progress, uploads on the IO scheduler and handles the result on the main thread. On
     * success, the name and the returned thumbnail URL are stored before the callback and the
     * event bus are told. The error toast appears only for an unsuccessful result, not for
     * onError.
     */
    public void saveAccountInfo(final String imgPath, final String nikename) {
        progressDialog.show();
        SocialApi.uploadAvatar(imgPath, nikename, activity)
                .subscribeOn(ThreadPools.ioScheduler())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable t) {
                        progressDialog.cancel();
                    }

                    @Override
                    public void onNext(Object t) {
                        handleResult((SocialApi.UploadResult) t);
                    }

                    public void handleResult(SocialApi.UploadResult result) {
                        if (result.success && activity != null) {
                            SocialAccountManager.getInstance().setUserName(nikename);
                            SocialAccountManager.getInstance().setAvatarUrl(result.thumbUrl);
                            progressDialog.cancel();
                            if (callback != null)
                                callback.onResult("done");
                            // broadcast the account change
                            org.greenrobot.eventbus.EventBus.getDefault().post(new AccountInfoUpdatedEvent());
                            StatEventLabels.EditProfilePhotoEvent event = new StatEventLabels
                                    .EditProfilePhotoEvent();
                            EventReporter.report(activity.getApplicationContext(), event);
                        } else {
                            progressDialog.cancel();
                            ToastUtils.show(com.ss.android.ad.R.string.ss_error_api_error, Toast.LENGTH_LONG);
                        }
                    }
                });

    }


    /**
     * Inverse of getPathFromUri: finds the external images row whose DATA equals the path and
     * appends its _ID to the images URI. For example, ID 42 gives that URI ending in /42. Returns
     * null for an empty path, when nothing matches, or on any query error.
     */
    public static Uri getImageUriFromPath(Context context, String imagePath) {
        if (StringUtils2.isEmpty(imagePath)) {
            return null;
        }
        Uri uri = null;
        Cursor cursor = null;
        try {
            ContentResolver mContentResolver = context.getContentResolver();
            cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA +
                            "= ?", new String[]{imagePath}, null);
            if (cursor.moveToFirst()) {
                String id = cursor.getString(0);
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long
                                .parseLong(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Follows the same flow as saveAccountInfo but changes only the name. Here onError also toasts
     * the throwable's message, and a null result counts as a failure.
     */
    public void submitNickname(final String newNikename) {

        progressDialog.show();

        SocialApi.updateUserName(newNikename, activity)
                .subscribeOn(ThreadPools.ioScheduler())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable t) {
                        progressDialog.cancel();
                        ToastUtils.show(t.getMessage(), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(Object t) {
                        handleResult((SocialApi.UploadResult) t);
                    }

                    public void handleResult(SocialApi.UploadResult result) {
                        if (result != null && result.success) {
                            SocialAccountManager.getInstance().setUserName(newNikename);
                            progressDialog.cancel();
                            if (callback != null)
                                callback.onResult("done");

                            // broadcast the account change
                            org.greenrobot.eventbus.EventBus.getDefault().post(new AccountInfoUpdatedEvent());
                            StatEventLabels.EditNameEvent event = new StatEventLabels
                                    .EditNameEvent();
                            EventReporter.report(activity.getApplicationContext(), event);
                        } else {
                            progressDialog.cancel();
                            ToastUtils.show(com.ss.android.ad.R.string.ss_error_api_error, Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Prepares cropFile and launches the system crop intent for a square 300 by 300 JPEG. When
     * isfrom is true (camera), the URI is used as is. When false (gallery), the URI is rebuilt as
     * an external images URI from the ID in its last segment; the original is kept if that ID is
     * not a number.
     */
    void startCrop(Uri uri, boolean isfrom) {
        if (uri == null) return;

        Intent intent = new Intent("com.android.camera.action.CROP");

        try {
            Uri newUri = uri;

            if (!isfrom) {
                String id = newUri.getLastPathSegment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !StringUtils2.isEmpty(id) && id.contains(":")) {
                    String[] arr = id.split(":");
                    id = arr[1];
                }
                try {
                    newUri = ContentUris.withAppendedId(MediaStore.Images.Media
                            .EXTERNAL_CONTENT_URI, Long.parseLong(id));
                } catch (Throwable t) {
                    // maybe some exception need do nothing.
                }
            }

            // if the cropfile exist delete it
            if (cropFile != null && cropFile.exists()) {
                // The old crop is deleted, and an empty file is then made at the same path for the
                // cropper to fill.
                cropFile.delete();
            }

            // the cropfile new file
            File dir = AvatarStorage.getAvatarDir(activity);

            cropFile = new File(dir, "avatar02.jpeg");

            if (!cropFile.exists()) {
                cropFile.createNewFile();
            }


            // aspectX,aspectY =1,1 : square
            // the output dimension
            intent.putExtra("return-data", false);
            // With return-data false, the cropper writes to the EXTRA_OUTPUT file instead of
            // putting a bitmap into the result intent.
            intent.setDataAndType(newUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);

            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The cropper's output goes into cropFile through this file URI. The grant flags above
            // let it read the source content URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Request code 13 marks the crop result. If no app handles the crop action, the error
            // is only logged and no crop happens.
            activity.startActivityForResult(intent, 13);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null before the first crop or after the file is removed; otherwise its absolute path.
     */
    public String getCroppedPath() {
        return cropFile != null && cropFile.exists() ? cropFile.getAbsolutePath() : null;
    }

    /**
     * Decodes the whole image from the content stream and stores it through saveBitmapToUri.
     * Returns null when the URI has no authority, the stream cannot be opened or decoding fails,
     * and closes the stream on every path.
     */
    private Uri copyStreamToUri(Context context, Uri streamUri) {
        if (streamUri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(streamUri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                if (bmp == null) {
                    return null;
                }
                return saveBitmapToUri(context, bmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private Uri saveBitmapToUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the media store with the title "Title" and returns its
        // content URI as a string, or null on failure; toUri turns that into a Uri or null.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage,
                "Title", null);
        return toUri(path);
    }

    private Uri toUri(String in) {
        return in == null ? null : Uri.parse(in);
    }

    public boolean isProgressShowing() {
        return progressDialog != null ? progressDialog.isShowing() : false;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private boolean hasFrontCamera() {
        return (activity.getPackageManager().hasSystemFeature(PackageManager
                .FEATURE_CAMERA_FRONT));
    }

    public void openCamera() {
        // Does nothing unless external storage is mounted and FileUriHelper gives a URI for
        // avatarFile.
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri uri = FileUriHelper.getUri(activity, avatarFile);
            if (uri != null) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The front-facing extra is added only when the device reports a front camera.
                if (hasFrontCamera()) {
                    intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo
                            .CAMERA_FACING_FRONT);
                }
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    public void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(intent, 1);

    }


}

/*
 * Asks whether to save an image and, on confirmation, requests a permission through
 * PermissionHelper, downloads the image URL on the I/O thread pool, copies the file into the
 * picture directory, then triggers a media scan and shows a success or failure toast. The dialog
 * dismisses itself right after starting the request, so the permission prompt, download and copy
 * finish after it closes. onCreate also sizes the window: centered at a fixed width on large
 * screens, full width at the bottom with the bottom dialog animation otherwise.
 */
package com.ss.android.application.article.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.app.imagecache.ImageDiskCache;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.uilib.dialog.BaseDialog;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.compat.DisplayUtils;
import com.ss.android.utils.kit.file.FileUtils;
import com.ss.android.utils.kit.string.FileMd5Util;

import java.io.File;
import java.util.List;

public class SavePictureDialog extends BaseDialog {
    private Context context;
    private ImageInfo imageInfo;
    /**
     * Supplies the target directory and the file suffix for saved pictures.
     */
    private ImageDiskCache pictureSaver;

    public SavePictureDialog(Activity context, ImageInfo imageInfo) {
        super(context, 0);
        this.context = context;
        this.imageInfo = imageInfo;
        pictureSaver = new ImageDiskCache (context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, or Android throws once content has been
        // added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.save_picture_dialog, null));
        setCanceledOnTouchOutside(true);

        findViewById(R.id.save_pictur_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePicture();
                // savePicture only starts asynchronous work, so dismissing here does not wait for
                // the save; dismiss is skipped when isViewValid is false or the dialog is no
                // longer showing.
                if(isViewValid() && isShowing()){
                    dismiss();
                }
            }
        });
        findViewById(R.id.save_pictur_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isViewValid() && isShowing()){
                    dismiss();
                }
            }
        });

        int width = context.getResources().getDimensionPixelSize(R.dimen.share_dialog_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.share_dialog_height);

        Window dlgWindow = getWindow();
        Display display = dlgWindow.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        DisplayUtils.getSize(display, screenSize);

        // Both screen sides must exceed the dialog dimensions and AppCore must judge the screen
        // large; a screen narrower than share_dialog_width, for example, always gets the bottom
        // layout.
        if (screenSize.x > width && screenSize.y > height && AppCore.isLargeScreen(context, screenSize.x, screenSize.y)) {
            // large screen, centered
            dlgWindow.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlgWindow.setGravity(Gravity.CENTER);
        } else {
            // phone, fill width
            dlgWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlgWindow.setGravity(Gravity.BOTTOM);
        }

        // Only the fill-width branch above sets BOTTOM gravity, so the animation applies to that
        // placement alone.
        WindowManager.LayoutParams params = dlgWindow.getAttributes();
        if (params.gravity == Gravity.BOTTOM) {
            dlgWindow.setWindowAnimations(R.style.bottom_dialog_animation);
        }
    }

    /**
     * Nothing happens on denial, and download errors reach an empty onError, so only a failed copy
     * produces a failure toast.
     */
    private void savePicture() {
        PermissionHelper.requestPermissions((Activity) context, new PermissionCallback() {
            @Override
            public void onGranted() {
                final String url = ImageInfo.getUrlFromImageInfo(imageInfo, false);
                // No observeOn is applied, so onNext and the toasts run on whatever thread the
                // download emits from.
                ImageLoader.downloadFile((Object) getContext(), (Object) url)
                        .subscribeOn(ThreadPools.io())
                        .subscribe(new rx.Observer() {
                            @Override
                            public void onNext(Object o) {
                                save((File) o);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            // Names the copy with the MD5 of the URL plus a suffix from
                            // pictureSaver, so saving the same URL again targets the same file
                            // name. A null file is skipped, and any exception is swallowed without
                            // a toast.
                            public void save(File file) {
                                try {
                                    if (file != null) {
                                        String path = pictureSaver.getPictureDir();
                                        String suffix = pictureSaver.getSuffix(file.getAbsolutePath(), url);
                                        String fileName = FileMd5Util.md5(url) + suffix;
                                        if (FileUtils.copyFile(FileUtils
                                                .openFile(file
                                                        .getAbsolutePath()), path, fileName)) {
                                            // The media scan makes the new file visible to gallery
                                            // apps.
                                            AppUtils.scanMediaFile(getContext(), new File(path, fileName).getAbsolutePath());
                                            ToastUtils.show(getContext()
                                                    .getString(com.ss.android.ad.R.string.toast_download_successful,
                                                            getContext().getString(com.ss.android.ad.R.string.app_name)), Toast.LENGTH_SHORT);
                                        } else {
                                            ToastUtils.show(com.ss.android.ad.R.string.toast_download_failed, Toast.LENGTH_SHORT);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        });
            }

            @Override
            public void onDenied(List<String> list) {

            }
        }, new int[]{5});
    }
}

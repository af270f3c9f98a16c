/*
 * Shows push messages as floating popup windows and handles taps on them. showFloatingWindow
 * writes the NotifyMessage as JSON into an Intent for the activity chosen by floatWindowMode. It
 * then finishes any held popup of a different mode, starts the new one, and 500 ms later plays
 * alert effects if the start succeeded. showFromIntent reads those same extras back into a
 * NotifyPayload, loads the image if there is one, and asks a live AbsNotifyPopupWindowActivity to
 * show it. buildPopupView wires the popup's buttons to cancel the dialog, report the tap, open
 * settings or follow the link through handleLinkClick. The extra keys written in
 * buildFloatingIntent must match the ones parseNotifyIntent reads.
 */
package com.ss.android.application.app.notify.window;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.mine.PushTimingSetting;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.application.app.notify.PopupWindowHolder;
import com.ss.android.application.app.notify.PushStatHelper;
import com.ss.android.application.app.notify.display.NotifyBarController;
import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;
import com.ss.android.application.app.notify.lockscreen.NotifyLockScreenActivity;
import com.ss.android.application.app.notify.model.NotifyPayload;
import com.ss.android.application.app.notify.strategy.DelayShowStore;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.lockscreen.api.LockScreenManager;

import java.lang.ref.WeakReference;

public class NotifyPopupHelper {
    private static final String TAG = NotifyPopupHelper.class.getSimpleName();

    /**
     * 通过Intent展示弹窗
     */
    public static void showFromIntent(Context context, Intent intent) {
        // parseNotifyIntent returns null for a null intent, for missing extras or when parsing
        // throws, so each of those cases ends here with nothing shown.
        NotifyPayload payload = parseNotifyIntent(intent);
        if (payload == null || payload.mMessageModel == null || context == null || intent == null) {
            return;
        }

        // 转换为弱引用
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        try {
            final NotifyMessage mMessageModel = payload.mMessageModel;
            // 大图
            final String mImageUrl = payload.mImageUrl;

            // 带图悬浮
            if (!TextUtils.isEmpty(mImageUrl)) {
                // A loaded bitmap gives a popup with the image, and a failed load falls back to a
                // popup with text only.
                MessageShowHandler.ImageLoadCallback<Bitmap> bitmapCallback = new MessageShowHandler.ImageLoadCallback<Bitmap>(mMessageModel) {
                    @Override
                    public void onDone() {
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        // 原图下载失败
                        NotifyPopupHelper.showPopupWithImage(contextRef, payload, null);
                    }

                    @Override
                    public void onResult(Bitmap image) {
                        // 原图加载成功
                        NotifyPopupHelper.showPopupWithImage(contextRef, payload, image);
                    }
                };
                // This size callback is used only for its failure path, which also falls back to a
                // popup with text only.
                MessageShowHandler.ImageLoadCallback<Long> bitmapSizeCallback = new MessageShowHandler.ImageLoadCallback<Long>(mMessageModel) {
                    @Override
                    public void onDone() {
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        NotifyPopupHelper.showPopupWithImage(contextRef, payload, null);
                    }

                    @Override
                    public void onResult(Long imageSize) {
                    }
                };

                // The floating-window flag is set on the extras before they are passed to
                // loadSmallImage below.
                if (mMessageModel.mMessageExtras != null) {
                    mMessageModel.mMessageExtras.mIsFloatingWindow = true;
                }

                MessageShowHandler.loadSmallImage(
                    context,
                    mImageUrl,
                    bitmapCallback,
                    mMessageModel.smallImageTimeout,
                    bitmapSizeCallback,
                    mMessageModel.mMessageExtras);
            } else {
                // 无图弹窗
                showPopupWithImage(contextRef, payload, null);
            }
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    // 带图弹窗
    private static void showPopupWithImage(WeakReference<Context> contextWeakRef, NotifyPayload payload, Bitmap image) {
        if (contextWeakRef != null) {
            try {
                Context context = contextWeakRef.get();
                // The referent may have been collected or may be another kind of context; only a
                // popup activity that is not finishing can display the window.
                if (!(context instanceof AbsNotifyPopupWindowActivity) || ((Activity)context).isFinishing()) {
                    return;
                }

                final NotifyMessage model = payload.mMessageModel;

                // Whether the image actually loaded, and whether the message had a small image
                // URL, are copied onto the link intent so the screen opened on tap receives both.
                model.hasImage = image != null;
                payload.mLinkIntent.putExtra("has_image", model.hasImage);
                payload.mLinkIntent.putExtra("has_image_url", !TextUtils.isEmpty(model.smallImageUrl));
                // The shown event is reported only when the activity says it really displayed the
                // popup.
                boolean showPopup = ((AbsNotifyPopupWindowActivity) context).showPopupWithBitmap(payload, image);
                if (showPopup) {
                    PushStatHelper.reportAndMarkShown(context, model);
                }
            } catch (Exception e){
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Returns null, and wires nothing, unless the message, dialog and context are all non-null.
     * The listeners capture only the application context and a weak reference to the dialog, so a
     * pending click keeps neither the activity nor the dialog alive.
     */
    public static View buildPopupView(final Context activity, final NotifyPayload payload, Bitmap image, final Dialog dialog) {
        View view = null;
        final NotifyMessage msg = payload.mMessageModel;
        if (msg != null && dialog != null && activity != null) {
            final WeakReference<Dialog> dialogRef = new WeakReference<>(dialog);
            final Context appContext = activity.getApplicationContext();
            NotifyPopupView.NotifyPopupViewBuilder builder = new NotifyPopupView.NotifyPopupViewBuilder(activity);
            builder.setContent(msg.text);
            builder.setTitle(msg.title);
            builder.setIconRes(R.drawable.icon);
            builder.setBitmap(image);
            builder.setDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialogRef != null && dialogRef.get() != null) {
                            dialogRef.get().cancel();
                        }
                        // The dismiss button still reports a window click after cancelling the
                        // dialog.
                        PushStatHelper.reportWindowClick(appContext, payload.mMessageModel);
                    }catch (Throwable t) {
                        CrashReporter.logException(t);
                    }
                }
            });
            builder.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The link is followed before the dialog is cancelled, so the target
                        // activity is started while the popup still exists.
                        handleLinkClick(appContext, payload);
                        if (dialogRef != null && dialogRef.get() != null) {
                            dialogRef.get().cancel();
                        }
                    }catch (Throwable t) {
                        CrashReporter.logException(t);
                    }
                }
            });
            builder.setConfigListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialogRef != null && dialogRef.get() != null) {
                            dialogRef.get().cancel();
                        }
                        Intent intent = new Intent(appContext, PushTimingSetting.class);
                        // NEW_TASK is needed because the start comes from the application context
                        // rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }catch (Throwable t) {
                        CrashReporter.logException(t);
                    }
                }
            });

            view = builder.build().getView();
        }
        return view;
    }

    /**
     * 点击弹窗
     */
    public static void handleLinkClick(Context context, NotifyPayload payload) {
        if (context != null && payload != null && payload.mMessageModel != null) {
            NotifyMessage msg = payload.mMessageModel;
            try {
                // 跳转
                if (payload.mLinkIntent != null) {
                    context.startActivity(payload.mLinkIntent);
                }

                // 关掉通知
                NotificationManager mgr = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // NotificationManager.cancel matches on both the tag and the id, so this only
                // removes a notification posted with the "app_notify" tag and this message id.
                mgr.cancel("app_notify", msg.id);

                //清理暂缓策略缓存
                DelayShowStore.getInstance().discardMessageById(msg.id);
            } catch (Throwable t) {
                CrashReporter.logException(t);
            }
        }
    }

    /**
     * 弹窗对应桌面悬浮窗效果
     */
    private static void applyAlertEffects(Context context, NotifyWindowConfig config) {
        Logger.d(TAG, "useLightUp " + config.lightUpDuration);

        if (config.lightUpDuration > 0) {
            AppUtils.lightUpScreen(context, config.lightUpDuration);
        }

        if (config.vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator.hasVibrator()){
                // Pattern: wait 0 ms, vibrate 400 ms, pause 200 ms, vibrate 400 ms. A repeat index
                // of -1 plays it once.
                long[] pattern = {0, 400, 200, 400};
                vibrator.vibrate(pattern, -1);
            }
        }

        if (config.led) {
            // 暂时不支持
        }

        if (config.sound) {
            try {
                // Failures while getting or playing the ringtone are swallowed, so a missing sound
                // never stops the popup.
                Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notificationUri);
                r.play();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * 悬浮窗拉起成功后延迟执行提醒效果
     */
    private static Intent startDelayedAction(Context context, NotifyMessage msg, Intent intent, boolean needApplyAlert) {
        final Intent ret = intent;
        final NotifyWindowConfig config = NotifyWindowConfig.fromModel(msg);

        if (needApplyAlert) {
            // 抑制通知栏
            NotifyBarController.suppressDragDown(msg);
            final Context appContext = context != null ? context.getApplicationContext() : BaseApplication.getInstance();

            // 延后500ms执行提醒效果
            Handler mHandler = new Handler(context.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyAlertEffects(appContext, config);
                }
            }, 500);
        }

        return ret;
    }

    /**
     * 从Message构建悬浮窗口Intent
     */
    private static Intent buildFloatingIntent(NotifyMessage msg, Intent link) {
        Intent result = null;
        if (msg != null && link != null) {
            try {
                Class<?> windowClass = getWindowClass(msg.floatWindowMode);
                if (windowClass != null) {
                    // 弹窗Intent
                    Intent floating = new Intent(BaseApplication.getInstance(), windowClass);
                    // These extra keys are the ones parseNotifyIntent reads back. Renaming one on
                    // either side breaks showFromIntent.
                    floating.putExtra("message_model_raw_data", new Gson().toJson(msg));
                    floating.putExtra("notify_title_image_url", msg.getImageUrl());
                    floating.putExtra("notify_link_intent", link);
                    floating.putExtra("floating_window_mode", msg.floatWindowMode);
                    // NEW_TASK lets a non-activity context start the window. EXCLUDE_FROM_RECENTS
                    // keeps it out of the recent-apps list.
                    floating.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    floating.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    floating.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result = floating;
                }
            } catch (Throwable t) {
                CrashReporter.logException(t);
            }
        }
        return result;
    }

    /**
     * Mode 2 picks the lock-screen activity and mode 1 the popup activity; any other value gives
     * null, so no floating window is built.
     */
    private static Class<?> getWindowClass(int mode) {
        Class<?> windowClass = null;
        if (2 == mode) {
            windowClass = NotifyLockScreenActivity.class;
        } else if (1 == mode) {
            windowClass = NotifyPopupWindowActivity.class;
        }
        return windowClass;
    }

    /**
     * 从Intent获取Payload
     */
    private static NotifyPayload parseNotifyIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }

        NotifyPayload result = new NotifyPayload();
        try {
            Bundle bundle = intent.getExtras();

            String data = bundle.getString("message_model_raw_data");
            result.mMessageModel = new Gson().fromJson(data, NotifyMessage.class);

            // 解析大图URL
            result.mImageUrl = bundle.getString("notify_title_image_url");
            result.mLinkIntent = (Intent)bundle.get("notify_link_intent");

            if (result.mLinkIntent != null) {
                result.mLinkIntent.putExtra("msg_from", 3);
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON or a non-Intent link extra, discards the whole
            // payload rather than returning a partial one.
            result = null;
            CrashReporter.logException(e);
        }

        return result;
    }

    /**
     * 是否可以桌面悬浮
     */
    public static boolean canShowFloatingWindow(NotifyMessage msg) {
        // 开启悬浮窗
        // 配置了悬浮窗
        // 不是从暂缓窗口弹出来的
        // 正在看亮屏的屏幕 或者 正在看锁屏
        // 没有正在展示锁屏弹窗
        return msg.floatWindowMode > 0 && AppCore.getInstance().isFloatingWindowEnabled() && !msg.isFromDelayShow()
                && (!msg.wasScreenOn || PopupWindowHolder.getInstance().getActivity() != null)
                && !LockScreenManager.getInstance().isShowing();
    }

    /**
     * 展示弹窗
     * 方式为通过Intent拉起弹窗
     */
    public static void showFloatingWindow(final Context context, final NotifyMessage msg, final Intent link) {
        Intent extraIntent = NotifyPopupHelper.buildFloatingIntent(msg, link);

        if (extraIntent != null) {
            boolean succ = false;
            // Runs before startActivity so that a popup of another mode is already finishing when
            // the new window opens.
            dismissExistingPopup(msg);

            try {
                context.startActivity(extraIntent);
                succ = true;
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
            // 效果
            NotifyPopupHelper.startDelayedAction(context, msg, link, succ);
        }
    }

    // =============================================== Private Method =================================================

    /**
     * 从当前显示的悬浮窗中查看是否需要退出
     */
    private static void dismissExistingPopup(NotifyMessage msg) {
        // Finishes the held popup only when its mode differs from the new message's mode. A popup
        // of the same mode, or one already finishing, is left alone.
        if (msg != null && PopupWindowHolder.getInstance().getActivity() != null) {
            try {
                AbsNotifyPopupWindowActivity act = PopupWindowHolder.getInstance().getActivity();
                if (act != null && msg.floatWindowMode != act.getFloatWindowMode() && !act.isFinishing()) {
                    act.finish();
                }
            }catch (Throwable t) {
                CrashReporter.logException(t);
            }
        }
    }
}

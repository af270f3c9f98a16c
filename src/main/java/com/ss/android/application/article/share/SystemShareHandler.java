/*
 * Shares an article through Android's generic ACTION_SEND text/plain intent and reports the
 * outcome to a ShareListener. prepare fills the summary's URL, subject and body, and execute
 * builds the intent from them. It then either launches the single matching activity or opens a
 * chooser whose pick comes back as a broadcast to a ShareResultReceiver registered on the
 * application context. At most one receiver is live: it sits in a static field guarded by lock, is
 * replaced on each chooser launch, and is cleared when a pick arrives or handleResult sees request
 * code 123. On API 22 and later, with the dialog style setting at 2, the picked app is stored as
 * the SYSTEM_EXPOSE share item, which a later execute of that share type targets directly.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.Article;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemShareHandler implements ShareProxyActivity.ShareHandler {

    /**
     * Monitor for replacing and clearing the static receiver. The check in onReceive and the swap
     * in startChooserWithReceiver use this same lock across all handler instances.
     */
    private static final Object lock = new Object();

    // Receiver notified by the chooser with the component the user picked.
    private static ShareResultReceiver receiver;
    /**
     * Built on the first chooser launch as "<package>/<receiver class name>_ACTION". The broadcast
     * intent carrying it is also limited to this package.
     */
    private String actionName;

    /**
     * Receives the chooser's callback broadcast. It holds the listener and summary only weakly. If
     * they have been collected, a pick is still unregistered and logged, but no onShareStart is
     * sent.
     */
    private static class ShareResultReceiver extends BroadcastReceiver {
        private WeakReference<ShareProxyActivity.ShareListener> listenerRef;
        private WeakReference<ShareProxyActivity.ShareSummary> summaryRef;

        private ShareResultReceiver() {}

        public ShareResultReceiver(ShareProxyActivity.ShareListener listener, ShareProxyActivity.ShareSummary summary) {
            listenerRef = new WeakReference<>(listener);
            summaryRef = new WeakReference<>(summary);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The identity check and the unregister both run under lock. A broadcast meant for an
            // older, replaced receiver returns here without touching the current one.
            synchronized (lock) {
                if (receiver != this) {
                    return;
                }

                unregisterShareReceiver(context);
            }

            // The token must equal this receiver's hashCode, which startChooserWithReceiver put
            // into the PendingIntent. A missing extra or any mismatch drops the broadcast. The
            // receiver is already unregistered at this point either way.
            if (intent.hasExtra("receiver_token")
                    && intent.getIntExtra("receiver_token", 0) == this.hashCode()) {
                // EXTRA_CHOSEN_COMPONENT exists only from API 22, the same level at which the
                // chooser is given the IntentSender.
                if (isLollipopMr1OrLater()) {
                    ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                    if (componentName != null) {
                        Logger.d("SystemShareRecerver", componentName.getClassName());

                        // The label and icon are looked up for the chosen package. A package that
                        // is no longer installed throws into the catch below. An empty label or a
                        // null icon skips both the saved item and the listener call.
                        final PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
                        String packageName = componentName.getPackageName();
                        try {
                            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
                            if (ai != null) {
                                String applicationName = ai.loadLabel(packageManager).toString();
                                Drawable drawable = getAppIcon(packageName);
                                if (!TextUtils.isEmpty(applicationName) && drawable != null) {
                                    DisplaySettings displaySettings = DisplaySettings.getInstance();
                                    // With style value 2, the pick is stored in the SYSTEM_EXPOSE
                                    // item: label is the app name, description the package and
                                    // hint the activity class. execute reads description and hint
                                    // back to target that activity directly when shareType is
                                    // SYSTEM_EXPOSE.
                                    if (displaySettings != null && displaySettings.shareDialogStyle460.get().intValue() == 2) {
                                        ShareItem item = ShareItem.of(ShareItem.SYSTEM_EXPOSE);
                                        ShareItem.ShareItemLabel source = item.getLabel();
                                        if (source == null) {
                                            source = new ShareItem.ShareItemLabel();
                                            item.setLabel(source);
                                        }
                                        source.label = applicationName;
                                        source.description = packageName;
                                        source.hint = componentName.getClassName();

                                        ShareProvider.getInstance().updateShareItem(item, 0);
                                    }

                                    // These fields are written only while the summary and listener
                                    // are still reachable. The listener then sees the picked app's
                                    // label and share type 18.
                                    ShareProxyActivity.ShareListener listener = listenerRef.get();
                                    ShareProxyActivity.ShareSummary summary = summaryRef.get();
                                    if (listener != null && summary != null) {
                                        summary.channelLable = applicationName;
                                        summary.shareType = 18;
                                        listener.onShareStart(summary);
                                    }
                                }

                                Logger.d("SystemShareRecerver", "application lable = " + applicationName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void prepare(Context context, Article article, ShareProxyActivity.ShareSummary summary) {
        // When needDestination is 1, ArticleShareHelper.appendShareParams adds parameters tagged
        // "sys" to the URL. Any other value uses the article URL unchanged.
        if (summary.needDestination == 1) {
            summary.shareUrl = ArticleShareHelper.appendShareParams(article.mShareUrl, "sys");
        } else {
            summary.shareUrl = article.mShareUrl;
        }

        String applicationName = context.getString(R.string.app_name);
        Map<String, String> params = new HashMap<>();
        // An empty title falls back to the app name for both the template and the subject.
        // Otherwise the subject is the app name followed by the title in brackets, e.g. app "News"
        // and title "Rain" give "News [Rain]".
        if (TextUtils.isEmpty(article.mTitle)) {
            params.put("title", applicationName);
            summary.articleTitle = applicationName;
        } else {
            params.put("title", article.mTitle);
            summary.articleTitle = applicationName + " [" + article.mTitle + "]";
        }
        params.put("share_url", summary.shareUrl);
        // The body comes from the "system" share template with title and share_url substituted.
        // prepare must run before execute, which reads shareBody and articleTitle.
        summary.shareBody = SocialAccountManager.fillShareTemplate("system", AppCore.getInstance().getShareTemplates(), params);
    }

    @Override
    public boolean execute(final Activity activity, final ShareProxyActivity.ShareSummary summary, final ShareProxyActivity.ShareListener listener) {
        // A null activity returns false without any listener call.
        if (activity == null) {
            return false;
        }

        Intent shareIntent;
        // With no saved label, SYSTEM_EXPOSE falls back to an untargeted ACTION_SEND.
        if (summary.shareType == ShareItem.SYSTEM_EXPOSE) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            ShareItem item = ShareProvider.getInstance().getShareItem(ShareItem.SYSTEM_EXPOSE);
            ShareItem.ShareItemLabel source = item.getLabel();
            if (source != null) {
                shareIntent.setClassName(source.description, source.hint);
            }
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, summary.shareBody);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, summary.articleTitle);
        Logger.d("SystemShare", "text-->" + summary.shareBody);
        Logger.d("SystemShare", "subject-->" + summary.articleTitle);
        shareIntent.setType("text/plain");

        final PackageManager packageManager = activity.getPackageManager();
        // The list decides the branch below. For SYSTEM_EXPOSE with a saved component, the intent
        // is explicit and matches at most that activity. A stored app that has since been removed
        // therefore gives an empty list and takes the APP_NOT_INSTALL path.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(shareIntent, 0);

        // One handler is launched directly, with no chooser and no receiver. Several go through
        // the chooser. None reports APP_NOT_INSTALL, finishes the activity and returns false.
        if (infos != null && infos.size() != 0) {
            if (infos.size() == 1) {
                if (listener != null) {
                    // Only the direct launch reports start here. The chooser path reports it from
                    // ShareResultReceiver once the user picks an app.
                    listener.onShareStart(summary);
                }

                // Request code 123 is shared with the chooser launch, so handleResult treats both
                // launches the same way.
                activity.startActivityForResult(shareIntent, 123);
            } else {
                startChooserWithReceiver(activity, shareIntent, summary, listener);
            }
        } else {
            if (listener != null) {
                listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType,
                        ShareProxyActivity.ShareException.APP_NOT_INSTALL,
                        "NO APP HANDLE SHARE INTENT"));
            }

            // Nothing was started, so handleResult will never run for this share; the activity is
            // therefore finished here.
            activity.finish();
            return false;
        }

        return true;
    }

    @Override
    public void handleResult(Activity activity, ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and leave the activity open. For 123, any
        // code other than OK or CANCELED becomes UNEXPECTED_RESULT, e.g. resultCode 5 gives the
        // message "UNEXPECTED_RESULT: 5".
        if (requestCode == 123) {
            if (listener != null){
                if (Activity.RESULT_OK == resultCode) {
                    listener.onShareSuccess(summary);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onShareCancel(summary);
                } else {
                    listener.onShareError(summary, new ShareProxyActivity.ShareException(summary.shareType,
                            ShareProxyActivity.ShareException.UNEXPECTED_RESULT,
                            "UNEXPECTED_RESULT: " + resultCode));
                }
            }

            // Unregistering here also covers a chooser dismissed without a pick, in which case no
            // broadcast ever arrives. Any later broadcast finds receiver null and returns.
            unregisterShareReceiver(activity);
            activity.finish();
        }
    }

    // API 22 (Lollipop MR1) or later.
    static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    void startChooserWithReceiver(Activity activity, Intent shareIntent,
                                  ShareProxyActivity.ShareSummary summary, ShareProxyActivity.ShareListener listener) {
        // Any previous receiver is unregistered before the new one is stored, so at most one stays
        // registered. Registering on the application context keeps it alive past the activity
        // until unregisterShareReceiver runs.
        synchronized (lock) {
            if (actionName == null) {
                actionName = activity.getPackageName() + "/" +
                        ShareResultReceiver.class.getName() + "_ACTION";
            }

            Context appContext = activity.getApplicationContext();
            if(receiver != null) {
                appContext.unregisterReceiver(receiver);
            }
            receiver = new ShareResultReceiver(listener, summary);
            appContext.registerReceiver(receiver, new IntentFilter(actionName));
        }

        Intent intent = new Intent(actionName);
        intent.setPackage(activity.getPackageName());
        // The receiver's hashCode serves as the token that onReceive compares against.
        intent.putExtra("receiver_token", receiver.hashCode());
        // FLAG_CANCEL_CURRENT replaces a pending broadcast left by an earlier chooser with one
        // carrying the new token. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pending = PendingIntent.getBroadcast(
                activity, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        // Below API 22, the share intent is started directly without a chooser wrapper. The
        // receiver is still registered and is then only unregistered by handleResult.
        if (isLollipopMr1OrLater()) {
            Intent chooser = Intent.createChooser(
                    shareIntent,
                    activity.getString(R.string.action_system_share),
                    pending.getIntentSender());
            activity.startActivityForResult(chooser, 123);
        } else {
            activity.startActivityForResult(shareIntent, 123);
        }
    }

    /**
     * Clearing the static field makes later broadcasts for this receiver return early. A null
     * context falls back to the application instance for unregistering.
     */
    static void unregisterShareReceiver(Context context) {
        if (receiver != null) {
            if (context != null) {
                context.getApplicationContext().unregisterReceiver(receiver);
            } else {
                BaseApplication.getInstance().unregisterReceiver(receiver);
            }
            receiver = null;
        }
    }

    /**
     * Returns the package's application icon, or null when the package isn't installed. onReceive
     * treats null as an unusable pick.
     */
    public static Drawable getAppIcon(String packageName) {
        Drawable image = null;
        final PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            if (ai != null) image = ai.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return image;
    }
}

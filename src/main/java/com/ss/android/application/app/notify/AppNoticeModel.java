/*
 * Decodes an app-notice payload from an Intent's extras, posts it as a status-bar notification,
 * and opens its action URL on request. A successful decodeFromIntent must come first: it sets the
 * decoded flag that showNotification and openActionUrl both check, and once that flag is set,
 * later decodes are refused. The notification's tap intent is a broadcast to AppNoticeReceiver
 * that carries rule_id, action_url and package, the same keys decodeFromIntent reads.
 */
package com.ss.android.application.app.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ss.android.push.R;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class AppNoticeModel {
    private long ruleId;
    private int type;
    public String actionUrl;
    public String packageName;
    public String title;
    public String ticker;
    public String content;

    /**
     * Set only by a successful decodeFromIntent and never reset, so an instance decodes at most
     * once.
     */
    private boolean decoded = false;

    /**
     * Returns true only when rule_id is positive, action_url is non-empty and, if contentRequired,
     * content is non-empty. Fields are assigned as they are read, so a failed decode can leave
     * ruleId, actionUrl, packageName or content set while decoded stays false. Any exception while
     * reading the extras is logged and the method returns false.
     */
    public boolean decodeFromIntent(Intent intent, boolean contentRequired){
        boolean ret = false;
        if(decoded){
            Logger.w("AppNotice", "try to re-decode an valid appnotice from intent");
        } else if(intent != null){
            try {
                Bundle b = intent.getExtras();
                if(b != null) {
                    // The -1 default makes a missing rule_id fail the ruleId > 0 check below.
                    ruleId = b.getLong("rule_id", -1l);
                    if(ruleId > 0){
                        type = 0;
                        actionUrl = b.getString("action_url");
                        if(!StringUtils.isEmpty(actionUrl)){
                            if(b.containsKey("package")) {
                                packageName = b.getString("package");
                            }
                            if(b.containsKey("content")) {
                                content = b.getString("content");
                            }
                            // With contentRequired false, a notice with no content still decodes,
                            // but showNotification will later refuse to show it.
                            if(!contentRequired || !StringUtils.isEmpty(content)) {
                                if(b.containsKey("title")) {
                                    title = b.getString("title");
                                }
                                if(b.containsKey("ticker")) {
                                    ticker = b.getString("ticker");
                                }
                                decoded = true;
                                ret = true;
                            }
                        }
                    }
                }
            } catch (Exception e){
                Logger.d("AppNotice", "failed to decode from intent: "+e);
            }
        }
        return ret;
    }

    public void showNotification (Context context, NotificationManager notificationManager) {
        if(decoded && context != null && notificationManager != null && ruleId > 0
                && !StringUtils.isEmpty(actionUrl)) {
            if (StringUtils.isEmpty(content)) {
                // don't show without content
                return;
            }
            String contentTitle = title;
            String tickerString = ticker;

            // Only rule_id, action_url and package go on the tap intent; title, ticker and content
            // are not put on it.
            Intent intent = new Intent(context, AppNoticeReceiver.class);
            intent.putExtra("rule_id", ruleId);
            intent.putExtra("action_url", actionUrl);
            intent.putExtra("package", packageName);
            // A data URI ending in the rule id makes intents for different rules unequal under
            // Intent.filterEquals. Without it, every rule would share request code 0, and
            // FLAG_UPDATE_CURRENT would overwrite one shared PendingIntent; with it, rule 42 and
            // rule 43 each get their own.
            intent.setData(Uri.parse("snssdk://snssdk.com/notify/" + ruleId));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.status_icon)
                    .setTicker(tickerString)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

             // The tag plus a fixed id identifies the notification, so notices for different rules
             // can show side by side. Cancelling first removes any earlier notice for the same
             // rule before the new one is posted.
             final String tag = "appnotice_"+ruleId;
             try {
                 notificationManager.cancel(tag, com.ss.android.article.pagenewark.R.id.notify_app_notice);
                 notificationManager.notify(tag, com.ss.android.article.pagenewark.R.id.notify_app_notice, builder.build());
             } catch (Throwable e) {

             }
        }
    }

    /**
     * Does nothing until a decode has succeeded; packageName stays null when the payload had no
     * package key.
     */
    public void openActionUrl(Context context) {
        if(decoded && !StringUtils.isEmpty(actionUrl)) {
            AppUtils.openUrl(context, packageName, actionUrl);
        }
    }
}

/*
 * Binds the footer's six child views by id, using typed lookups for the spinner, text and retry
 * button and plain lookups for the rest. Each lookup throws when its id is absent. unbind clears
 * the target reference and all six fields, and a second call throws because the target is already
 * null.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.article.pagenewark.R;

public class NotificationListFooter_ViewBinding implements Unbinder {
    private NotificationListFooter target;

    public NotificationListFooter_ViewBinding(NotificationListFooter target, View source) {
        super();
        // The target is kept so that unbind can clear its fields later.
        this.target = target;
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.ss_loading, "field 'loadingView'", CircularProgressView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.ss_text, "field 'text'", TextView.class);
        target.retry = Utils.findRequiredViewAsType(source, R.id.ss_retry, "field 'retry'", Button.class);
        target.altView = Utils.findRequiredView(source, R.id.ss_alt_view, "field 'altView'");
        target.moreView = Utils.findRequiredView(source, R.id.ss_more, "field 'moreView'");
        target.writeCommentTipView = Utils.findRequiredView(source, R.id.write_comment_tip, "field 'writeCommentTipView'");
    }

    public void unbind() {
        NotificationListFooter boundTarget = this.target;
        if(boundTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        boundTarget.loadingView = null;
        boundTarget.text = null;
        boundTarget.retry = null;
        boundTarget.altView = null;
        boundTarget.moreView = null;
        boundTarget.writeCommentTipView = null;
    }
}

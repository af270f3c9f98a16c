/*
 * Shows whether a payment account is linked and lets the user link or unlink it from one button.
 * setupViews wires the button and records the status view's original drawables, then each onResume
 * calls refreshLinkStatus, which fetches the status and sets the linked flag, the label, the
 * colour and the drawables. The click handler reads linked to choose its action: when false it
 * opens the help page in BrowserActivity, and when true it shows a confirmation dialog whose
 * positive button runs TPointApi.fetchSignInResult and updates the same view and flag. Every step
 * reports a TPointEvents event through EventReporter.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.mine.tpoints.TPointApi;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.iconfont.IconFontTextView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;

import rx.Subscriber;

public class PaymentAccountActivity extends AbsSlideBackActivity {

    private IconFontTextView statusView;

    /**
     * Last known link state. A successful status fetch sets it from signedIn, and a successful
     * unlink sets it back to false.
     */
    private boolean linked = false;

    /**
     * Snapshot of the status view's left, top, right and bottom drawables as laid out, kept so
     * they can be restored after being cleared.
     */
    private Drawable[] compoundDrawables;

    @Override
    protected void initViews() {
        super.initViews();
        setupViews();
    }

    private void setupViews() {
        titleText.setText(R.string.payment_account_management);
        findViewById(com.ss.android.article.pagenewark.R.id.paypal_btn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The generic link click event is reported on every click, before the branch, so
                // an unlink click reports two events.
                TPointEvents.SettingAccountLinkClickEvent event = new TPointEvents.SettingAccountLinkClickEvent();
                EventReporter.report(getApplicationContext(), event);
                // Until the first successful status fetch, linked is still false, so a click opens
                // the help page rather than the unlink dialog.
                if (linked) {
                    TPointEvents.UnlinkButtonClickEvent unlinkEvent = new TPointEvents.UnlinkButtonClickEvent();
                    EventReporter.report(getApplicationContext(), unlinkEvent);
                    showUnlinkDialog();
                } else {
                    openPaymentHelp();
                }
            }
        });
        statusView = (IconFontTextView) findViewById(com.ss.android.article.pagenewark.R.id.paypal_status);
        // Captured once, before any status update clears them; later calls to
        // updateStatusDrawables depend on this copy.
        compoundDrawables = statusView.getCompoundDrawables();
        TPointEvents.SettingAccountShowEvent event = new TPointEvents.SettingAccountShowEvent();
        EventReporter.report(getApplicationContext(), event);
    }

    /**
     * Passing true restores the captured drawables only when all four slots were captured; any
     * other case, including false, removes every drawable. Callers pass true for the unlinked
     * state and false for the signed-in state.
     */
    private void updateStatusDrawables(boolean isSignIn){
        if (isSignIn && compoundDrawables != null && compoundDrawables.length == 4) {
            statusView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        } else {
            statusView.setCompoundDrawables(null,null,null,null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.account_management_layout;
    }

    public void openPaymentHelp() {
        // The instructions page URL gets the shared API query parameters appended before it is
        // loaded in the in-app browser.
        String url = BaseApiClient.appendCommonParams(ApiPaths.TPOINTS_INSTRUCTIONS_PAGE);
        Intent browserIntent = new Intent(this, BrowserActivity.class);
        browserIntent.putExtra("hide_more_button", true);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    public void showUnlinkDialog() {
        AlertDialog.Builder builder = ViewUtils.createAlertDialog(this);
        builder.setTitle(R.string.unlink_confirm);
        builder.setPositiveButton(R.string.unlink_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dialog dismisses itself when the button is pressed, so the fetch result
                // arrives afterwards and is shown only as a toast plus the status view update.
                TPointApi.fetchSignInResult(PaymentAccountActivity.this)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors show a failure toast but report no UnlinkResultEvent,
                                // unlike the true and false results.
                                ToastUtils.show(R.string.failed, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onNext(Boolean result) {
                                TPointEvents.UnlinkResultEvent event = new TPointEvents.UnlinkResultEvent();
                                LocaleSettingController.applyLocale(getApplication());
                                if (result.booleanValue()) {
                                    linked = false;
                                    // Inside this branch result is true, so the label always
                                    // becomes R.string.authorize, matching the unlinked state that
                                    // refreshLinkStatus shows.
                                    statusView.setText(result.booleanValue() ? R.string.authorize : R.string.unlink);
                                    statusView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c7));
                                    // true restores the original drawables, the same look that
                                    // refreshLinkStatus gives an account that is not signed in.
                                    updateStatusDrawables(true);
                                    ToastUtils.show(R.string.success, Toast.LENGTH_SHORT);
                                    event.result = "success";
                                } else {
                                    event.result = "fail";
                                    ToastUtils.show(R.string.failed, Toast.LENGTH_SHORT);
                                }
                                // Reported for both outcomes, with result set to "success" or
                                // "fail"; the cancel button reports "cancel" separately.
                                EventReporter.report(getApplicationContext(), event);
                            }
                        }
                        );
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TPointEvents.UnlinkResultEvent event = new TPointEvents.UnlinkResultEvent();
                event.result = "cancel";
                EventReporter.report(getApplicationContext(), event);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void refreshLinkStatus() {
        // When status.success is false nothing changes: linked, the text and the drawables keep
        // their earlier values.
        TPointApi.fetchSignInStatus(this)
                .subscribe(new Subscriber<TPointApi.SignInStatus>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(R.string.failed, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onNext(TPointApi.SignInStatus status) {
                                if (status.success) {
                                    // linked follows the fetched state, so an unlink made
                                    // elsewhere clears it here.
                                    linked = status.signedIn;
                                    if (status.signedIn) {
                                        // Signed in: colour c3, the unlink label and no drawables.
                                        // Not signed in: colour c7, the authorize label and the
                                        // original drawables.
                                        statusView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c3));
                                        statusView.setText(R.string.unlink);
                                        updateStatusDrawables(false);
                                    } else {
                                        statusView.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c7));
                                        statusView.setText(R.string.authorize);
                                        updateStatusDrawables(true);
                                    }
                                }
                            }
                        }
                );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, for example coming back from the
        // help page, so a link made in the browser is picked up.
        refreshLinkStatus();
    }
}

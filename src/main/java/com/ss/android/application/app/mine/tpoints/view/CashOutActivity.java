/*
 * Lets the user enter a number of points to cash out, then submits it. initViews wires the views,
 * then loadTPoints fetches the balance asynchronously into tpoints, which the input watcher and
 * showTPoints both read. The watcher checks each edit against that balance and enables the submit
 * button only for an acceptable amount. submitCashOut then sends the amount behind a progress
 * dialog, reports the outcome and closes the screen once any result arrives.
 */
package com.ss.android.application.app.mine.tpoints.view;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.mine.tpoints.TPointApi;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.CashoutClickEvent;
import com.ss.android.application.app.mine.tpoints.managers.TPointEvents.CashoutShowEvent;
import com.ss.android.application.app.mine.tpoints.models.PointBalance;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.utils.kit.string.StringUtils;

import rx.Subscriber;

public class CashOutActivity extends AbsSlideBackActivity {
    /**
     * Caps the input length in two places: afterTextChanged trims longer text, and onTextChanged
     * rejects it.
     */
    private final int maxDigits = 7;
    private TextView tipsText;
    private EditText amountInput;
    private TextView noticeText;
    private TextView dollarText;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Stays null until loadTPoints delivers a balance. While it is null, non-empty input leaves
     * the submit button as it was, which is disabled at start.
     */
    private PointBalance tpoints;


    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.tpoint_cash_out;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initCashOutViews();
        loadTPoints();
    }

    private void initCashOutViews() {
        titleText.setText(R.string.cash_title);
        tipsText = (TextView) findViewById(com.ss.android.article.pagenewark.R.id.tips);
        dollarText = (TextView) findViewById(com.ss.android.article.pagenewark.R.id.dollar);
        amountInput = (EditText) findViewById(com.ss.android.article.pagenewark.R.id.cashOutAmount);
        submitButton = (Button) findViewById(com.ss.android.article.pagenewark.R.id.submit);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0){
                    showTPoints();
                    submitButton.setEnabled(false);
                }else if(tpoints != null){
                    // A null amount counts as 0, so every positive entry is rejected until the
                    // balance carries an amount.
                    int max = tpoints.amount == null ? 0 : tpoints.amount.intValue();
                    int pointValue = tpoints.pointValue;
                    int cashValue = tpoints.cashValue;
                    // If parsing fails, for example on text beyond the int range, MIN_VALUE
                    // remains and the temp < cashValue check rejects the entry.
                    int temp = Integer.MIN_VALUE;
                    try {
                        temp = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                    }
                    // Input is accepted only when it has at most maxDigits characters and
                    // cashValue <= temp <= min(max, pointValue). For example, with amount 500,
                    // pointValue 1000 and cashValue 100, entering 50 or 600 is rejected and 300 is
                    // accepted.
                    if (temp > max || s.length() > maxDigits || temp > pointValue || temp < cashValue) {
                        // The error path switches the notice to color c8; showTPoints restores c3
                        // once the input becomes valid again.
                        noticeText.setText(R.string.exceed_amount);
                        noticeText.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c8));
                        submitButton.setEnabled(false);
                    } else {
                        showTPoints();
                        submitButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the character just before the cursor, up to the selection end. That edit
                // fires the watcher again, so onTextChanged re-checks the shortened text.
                if (amountInput.getText().length() > maxDigits) {
                    s.delete(amountInput.getSelectionStart() - 1, amountInput.getSelectionEnd());
                }
            }
        });
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitCashOut();
            }
        });
        // noticeText is looked up after the watcher is attached; this works because the watcher
        // only runs on later edits.
        noticeText = (TextView) findViewById(com.ss.android.article.pagenewark.R.id.notice);
        // Shows "-" placeholders until loadTPoints supplies the real figures.
        resetTPoints();
        CashoutShowEvent event = new CashoutShowEvent();
        EventReporter.report(getBaseContext(),event);
    }

    public void loadTPoints(){
        // Errors are ignored, so after a failed fetch the placeholders stay and the submit button
        // cannot be enabled.
        TPointApi.fetchAccountInfo(getApplication(),false,true).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                handleBalance((PointBalance) o);
            }

            public void handleBalance(PointBalance balance){
                if (balance != null) {
                    CashOutActivity.this.tpoints = balance;
                    // Only the labels are refreshed here; text already typed is not re-checked
                    // against the new balance until it changes.
                    showTPoints();
                }
            }
        });
    }

    private void showTPoints() {
        // The balance may not be loaded yet
        if (tpoints == null) {
            return;
        }
        // Resets the color the watcher sets to c8 on invalid input.
        noticeText.setTextColor(getResources().getColor(com.ss.android.article.pagenewark.R.color.c3));
        noticeText.setText(getString(R.string.cash_available, tpoints.formatAmount()));
        tipsText.setText(getString(R.string.cash_amount_tips, tpoints.formatCashValue(), tpoints
                .formatPointValue()));
        // Shows the balance's prefix next to the amount field.
        dollarText.setText(tpoints.prefix);
    }

    private void resetTPoints() {
        noticeText.setText(getString(R.string.cash_available, "-"));
        tipsText.setText(getString(R.string.cash_amount_tips, "-", "-"));
    }

    private void showProgress() {
        // Creates a new dialog for each submission. It cannot be cancelled by back or by an
        // outside touch, so the screen stays blocked until hideProgress runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ss_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void hideProgress() {
        // Null until the first submission has shown a dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the dialog when the screen stops, so it does not stay up after the activity
        // leaves view.
        hideProgress();
    }

    private void submitCashOut() {
        String amount = amountInput.getText().toString();
        // Empty input sends no request.
        if (!StringUtils.isEmpty(amount)) {
            try {
                showProgress();
                int value = Integer.parseInt(amount);
                // Sends the entered point count as an int.
                TPointApi.fetchByCount(getBaseContext(), value).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the dialog closes, a generic failure toast is shown and the
                        // click event is reported as "failed". The activity stays open so the user
                        // can try again.
                        hideProgress();
                        ToastUtils.show(R.string.failed, Toast.LENGTH_SHORT);
                        CashoutClickEvent event = new CashoutClickEvent();
                        event.result = "failed";
                        EventReporter.report(getApplicationContext(),event);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((TPointApi.SimpleResult) o);
                    }

                    // Every delivered result, successful or not, shows the server's message,
                    // reports "success" or "fail" and finishes the activity.
                    public void handleResult(TPointApi.SimpleResult result){
                        hideProgress();
                        ToastUtils.show(result.message, Toast.LENGTH_SHORT);
                        CashoutClickEvent event = new CashoutClickEvent();
                        if(result.success){
                            event.result = "success";
                        }else{
                            event.result = "fail";
                        }
                        EventReporter.report(getApplicationContext(),event);
                        finish();
                    }
                });
            } catch (NumberFormatException e) {
            }
        }
    }
}

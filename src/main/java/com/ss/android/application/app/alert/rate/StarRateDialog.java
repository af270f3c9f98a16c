/*
 * Shows a rating prompt whose texts and button actions come from a "rate" URI passed as a fragment
 * argument. newInstance stores the URI, and onCreate parses one option for each entry in KEYS: the
 * notice, plus one option for each star count. onViewCreated wires five stars and three buttons,
 * and setRating swaps the title and button texts to the option for the chosen star count. Button
 * taps run that option's action and record its id. When the dialog is dismissed, onDismiss reports
 * the star count and that button id.
 */
package com.ss.android.application.app.alert.rate;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents.RateAlertClick;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StarRateDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The index into KEYS equals the rating. Index 0 is the notice shown before any star is
     * picked, and index 5 is five stars; options has one slot per key.
     */
    private static final String[] KEYS = {"notice", "1star", "2star", "3star", "4star", "5star"};
    /**
     * State set passed to setImageState so a star's drawable shows its checked variant; passing
     * null instead resets it.
     */
    private static final int[] CHECKED_STATE_ATTRS = {android.R.attr.state_checked};
    /**
     * Gathers the alert id, button id, log extras and star count during the dialog's life;
     * onDismiss reports it.
     */
    private final RateAlertClick alertEvent = new RateAlertClick();
    private TextView titleView;
    private Button cancelButton;
    private Button confirmButton;
    private View spaceView;
    private ImageView[] starViews;

    private RateOption[] options = new RateOption[KEYS.length];
    /**
     * Used both as the index into options and as the number of highlighted stars.
     */
    private int rating; //0(notice) - 5

    public static StarRateDialog newInstance(Uri uri) {
        StarRateDialog dialog = new StarRateDialog();
        Bundle bundle = new Bundle();
        // Literal plus signs become %20 so they decode to spaces when the query parameters are
        // read in onCreate.
        bundle.putString("ex_uri", uri.toString().replace("+", "%20"));
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());

        Bundle bundle = getArguments();
        // The dialog dismisses itself when there are no arguments, no ex_uri, or a host other than
        // "rate", and also when any option fails to parse.
        if (bundle == null) {
            dismiss();
        } else {
            String exUri = bundle.getString("ex_uri", null);
            if (exUri == null) {
                dismiss();
            } else {
                Uri uri = Uri.parse(exUri);
                if (uri.getHost().equals("rate")) {
                    try {
                        // Each key's query value is parsed as a JSON object. An unparseable value,
                        // or an option with no title and no button text, throws; the catch then
                        // dismisses, and the return skips the event setup.
                        for (int i = 0; i < KEYS.length; i++) {
                            String optionString = uri.getQueryParameter(KEYS[i]);
                            options[i] = new RateOption(optionString);
                        }
                    } catch (Exception ignored) {
                        dismiss();
                        return;
                    }
                    // "_DISMISS" is the button id reported if the dialog closes without a button
                    // tap; the cancel and confirm handlers overwrite it.
                    alertEvent.alertButtonId = "_DISMISS";
                    alertEvent.alertId = uri.getQueryParameter("id");
                    alertEvent.combineJsonObject(StringUtils.getParameterString(uri, "log_extra"));
                } else {
                    dismiss();
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            // A transparent window background means only the inflated layout's own shape is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_star_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleView = (TextView) view.findViewById(R.id.ts_title);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        spaceView = view.findViewById(R.id.space2);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        // starViews[i] is the star for rating i + 1, matching the img_star_N ids handled in
        // onClick.
        starViews = new ImageView[5];
        starViews[0] = (ImageView) view.findViewById(R.id.img_star_1);
        starViews[1] = (ImageView) view.findViewById(R.id.img_star_2);
        starViews[2] = (ImageView) view.findViewById(R.id.img_star_3);
        starViews[3] = (ImageView) view.findViewById(R.id.img_star_4);
        starViews[4] = (ImageView) view.findViewById(R.id.img_star_5);

        starViews[0].setOnClickListener(this);
        starViews[1].setOnClickListener(this);
        starViews[2].setOnClickListener(this);
        starViews[3].setOnClickListener(this);
        starViews[4].setOnClickListener(this);
        // Starts on the notice option with no stars lit.
        setRating(0);
    }

    /**
     * Shows the texts of options[toStar] and lights the first toStar stars; for toStar 3, stars 0
     * to 2 get the checked state and stars 3 and 4 are reset. A null option leaves the texts as
     * they were but still updates the stars. The views must already be bound by onViewCreated.
     */
    public void setRating(int toStar) {
        rating = toStar;
        if (options != null && options.length > rating && options[rating] != null) {
            RateOption option = options[rating];
            // the spacer is shown only when neither button is visible
            boolean showSpace;
            // Missing JSON fields arrive as empty strings, so they hide the matching view.
            if (TextUtils.isEmpty(option.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(option.title);
            }
            if (TextUtils.isEmpty(option.cancelTitle)) {
                cancelButton.setVisibility(View.GONE);
                showSpace = true;
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(option.cancelTitle);
                showSpace = false;
            }
            if (TextUtils.isEmpty(option.button0Title)) {
                confirmButton.setVisibility(View.GONE);
            } else {
                showSpace = false;
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(option.button0Title);
            }
            spaceView.setVisibility(showSpace ? View.VISIBLE : View.GONE);
        }

        for (int i = 0; i < starViews.length; i++) {
            if (i < toStar) {
                starViews[i].setImageState(CHECKED_STATE_ATTRS, true);
            } else {
                starViews[i].setImageState(null, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Star taps return early so the dialog stays open for another pick; every other branch
        // falls through to dismiss.
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The action runs before the button id is recorded; that id then replaces
                // "_DISMISS" in the report.
                if (options.length > rating && options[rating].cancelAction != null) {
                    options[rating].cancelAction.run();
                    alertEvent.alertButtonId = options[rating].cancelId;
                }
                break;
            case R.id.btn_close:
                alertEvent.alertButtonId = "_CLOSE";
                break;
            case R.id.btn_confirm:
                if (options.length > rating && options[rating].button0Action != null) {
                    options[rating].button0Action.run();
                    alertEvent.alertButtonId = options[rating].button0Id;
                }
                break;
            case R.id.img_star_1:
                setRating(1);
                return;
            case R.id.img_star_2:
                setRating(2);
                return;
            case R.id.img_star_3:
                setRating(3);
                return;
            case R.id.img_star_4:
                setRating(4);
                return;
            case R.id.img_star_5:
                setRating(5);
                return;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A window-token failure during dismissal is swallowed so the reporting below still runs.
        try {
            super.onDismiss(dialog);
        } catch (WindowManager.BadTokenException ignored) {
        }

        // The rating is still 0 if no star was tapped.
        alertEvent.starsCount = String.valueOf(rating);
        EventReporter.report(BaseApplication.getInstance(), alertEvent);
        ActionSender sender = new ActionSender(BaseApplication.getInstance(), AppCore.getInstance());
        // Also sends the alert id and the final button id through ActionSender, with a fixed code
        // of 19.
        sender.sendAlertAction(19, alertEvent.alertId, alertEvent.alertButtonId, null);
    }

    /**
     * This and the overrides below swallow BadTokenException, so dismissing, starting or tearing
     * down a dialog whose window token is gone does not crash.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    /**
     * One prompt state parsed from a JSON object: a title, a cancel button and a first button,
     * each button with an id, a label and an action string. optString yields empty strings for
     * absent keys.
     */
    private static class RateOption {
        final String title;
        final String cancelId;
        final String cancelTitle;
        final Runnable cancelAction;
        final String button0Id;
        final String button0Title;
        final Runnable button0Action;

        RateOption(String string) throws JSONException {
            JSONObject json = new JSONObject(string);
            title = json.optString("title");
            cancelId = json.optString("cancel_id");
            cancelTitle = json.optString("cancel_title");
            final String cancelActionValue = json.optString("cancel_action");
            button0Id = json.optString("button0_id");
            button0Title = json.optString("button0_title");
            final String button0ActionValue = json.optString("button0_action");

            // An option must show at least one text; otherwise this RuntimeException makes
            // onCreate dismiss the dialog.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(cancelTitle) && TextUtils.isEmpty(button0Title)) {
                throw new RuntimeException("not valid data: " + string);
            }

            // The actions are never null. An empty action string makes run do nothing, so a tap
            // still records the button id and dismisses the dialog.
            cancelAction = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(cancelActionValue)) {
                        AppCore.getInstance().getActionHandler().handleAction(cancelActionValue);
                    }
                }
            };

            button0Action = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(button0ActionValue)) {
                        AppCore.getInstance().getActionHandler().handleAction(button0ActionValue);
                    }
                }
            };
        }
    }
}

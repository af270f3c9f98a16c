/*
 * Builds and shows a one-off alert from its fields, either a plain message dialog or an image
 * dialog whose picture comes from title. createDialog returns null when the alert is not marked
 * valid, when the button and button-source arrays are missing, empty or of unequal length, or when
 * no network is up. In mode 0 it also returns null on a GSM phone off Wi-Fi whose operator code is
 * one of three listed strings. Either dialog passes a tapped button's index to onButtonClicked,
 * which opens the matching buttonSources entry together with the alert's own source. Cancelling
 * passes -1 and opens nothing.
 */
package com.ss.android.application.app.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageVisibility;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class AlertInfo {
    private int style;  // 弹框的样式
    private long delay; // 弹框的等待时间
    private boolean cancelable;
    private String title;
    private String message; // 弹框内容
    private String[] buttons;   //  按钮名字
    private String[] buttonSources; // 为每个按钮填写source
    /**
     * Index into buttons whose label and source the image dialog's confirm button uses;
     * createImageDialog returns null unless it is below buttons.length.
     */
    private int selected;
    private String source;  // 弹框本身的source
    private int mode;   // 为0时检查运营商

    /**
     * Starts false; createDialog and onButtonClicked do nothing unless it is true.
     */
    private boolean valid = false;

    /**
     * Bare dialog themed with alert_image_style, used only for the image variant built in
     * createImageDialog.
     */
    private static class AlertImageDialog extends Dialog {
        public AlertImageDialog(Context context) {
            super(context, R.style.alert_image_style);
        }
    }

    public int getStyle() {
        return style;
    }

    public boolean isValid() {
        return valid;
    }

    public long getDelay() {
        return delay;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Returns a dialog that is already showing, or null when context is null or any guard below
     * rejects the alert; inflater is used only for the image variant.
     */
    public Dialog createDialog(final Context context, LayoutInflater inflater) {
        if (context == null) {
            return null;
        } else if (!valid) {
            Logger.d("Alert", "try to show invalid alert");
            return null;
        } else if (buttons == null || buttonSources == null || buttons.length <= 0 || buttonSources.length <= 0 ||
                buttons.length != buttonSources.length) {
            return null;
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        } else {    // 排除掉所有异常情况入口
            // Operator check: off Wi-Fi on a GSM phone, an operator code equal to one of the three
            // listed strings suppresses the alert. Any exception from the lookup, such as a
            // missing telephony service, is swallowed, so the alert still shows.
            if (mode == 0) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    String networkOperator = telephonyManager.getNetworkOperator();

                    if (!NetworkUtils.isWifi(context) && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        // 从网络值上判断当前网络为CMCC
                        if ("46000".equals(networkOperator) || "46002".equals(networkOperator) || "46007".equals(networkOperator)) {
                            return null;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            Dialog dialog = null;
            // An empty title selects the plain message dialog; a non-empty title is handed to the
            // image loader as the picture to show.
            if (StringUtils.isEmpty(title)) {
                dialog = createBuilder(context).create();
            } else {
                dialog = createImageDialog(context, inflater);
            }

            if (dialog == null) {
                return null;
            }
            // BUTTON_NEGATIVE is a negative constant, so onButtonClicked's range check rejects it
            // and this call opens no source.
            onButtonClicked(context, DialogInterface.BUTTON_NEGATIVE);

            dialog.show();
            // These are set after show. Cancelable is forced to true here and the cancelable field
            // is not read, so Back still cancels while outside taps do not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            return dialog;
        }
    }

    private Dialog createImageDialog(final Context context, LayoutInflater inflater) {
        // The confirm button shows buttons[selected], so an index past the end gives no dialog and
        // createDialog then returns null.
        if (selected >= buttons.length) {
            return null;
        } else {
            final AlertImageDialog imageDialog = new AlertImageDialog(context);

            View view = inflater.inflate(R.layout.alert_image_dlg, null, false);
            SSImageView imageView = (SSImageView) view.findViewById(R.id.alert_image);
            View cancelBtn = view.findViewById(R.id.cancel_btn);
            TextView confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);

            confirmBtn.setText(buttons[selected]);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the host context is not visible, and the dialog stays
                    // open. dismiss is used rather than cancel, so the cancel listener below does
                    // not also fire.
                    if (PageVisibility.isContextVisible(context)) {
                        imageDialog.dismiss();
                        onButtonClicked(context, selected);
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageDialog.cancel();
                }
            });

            // Fires for the cancel button and for Back. -1 falls outside the buttonSources range,
            // so no source opens.
            imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onButtonClicked(context, -1);
                }
            });

            // title is loaded here as the image source, not shown as text.
            ImageLoader.loadImage(context, title, imageView);
            imageDialog.setContentView(view);
            return imageDialog;
        }
    }

    /**
     * Maps up to three buttons onto the alert's slots. buttons[0] is always positive; with three
     * or more, buttons[1] is neutral and buttons[2] negative; with exactly two, buttons[1] is
     * negative. For example, four labels show only the first three. Each listener passes the array
     * index, not the slot, to onButtonClicked.
     */
    private AlertDialog.Builder createBuilder(final Context context) {
        AlertDialog.Builder builder = ViewUtils.createAlertDialog(context);
        builder.setMessage(message);

        int count = buttons.length;
        builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClicked(context, 0);
            }
        });

        if (count > 2) {
            builder.setNeutralButton(buttons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClicked(context, 1);
                }
            });

            builder.setNegativeButton(buttons[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClicked(context, 2);
                }
            });
        } else if (count > 1) {
            builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClicked(context, 1);
                }
            });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onButtonClicked(context, -1);
            }
        });
        return builder;
    }

    /**
     * Opens buttonSources[which] with the alert's source only when the alert is valid, context is
     * non-null, which is a real index and that entry is non-empty; any other input is silently
     * ignored.
     */
    private void onButtonClicked(Context context, int which) {
        if (valid) {
            if (context != null) {
                if (which >= 0 && which < buttonSources.length) {
                    String buttonSource = buttonSources[which];
                    if (!StringUtils.isEmpty(buttonSource)) {
                        AppUtils.openSource(context, source, buttonSource);
                    }

                }
            }
        }
    }
}

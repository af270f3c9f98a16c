/*
 * A bottom-anchored, non-modal tip dialog that shows a title, a description and a fixed icon. It
 * closes when the close view is clicked, when the content is clicked (after any listener set
 * through setContentClickListener runs), or when a main-thread Handler fires at the given end
 * time. onCreate sizes and places the window and binds the views. showTip calls show() before
 * touching the views, because onCreate, which sets them, runs during the first show(). The Handler
 * uses this dialog as its callback, so timeouts arrive in handleMessage.
 */
package com.ss.android.application.fantasy.widget.floattip;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.common.utility.DebugUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.application.fantasy.widget.CircularImageView;
import com.ss.android.article.pagenewark.R;

public class FloatTipDialog extends Dialog implements Handler.Callback{

    /**
     * Bound to the main looper, so the timeout dismiss runs on the UI thread whichever thread
     * calls showTip.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private TextView titleView, descView;
    private View.OnClickListener clickListener;

    public FloatTipDialog(Context context) {
        super(context, R.style.float_tip_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        int height= 0;
        if(window!=null){
            // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the window behind it, so
            // the page underneath stays usable.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // getRealMetrics, used by getNavigationBarHeight, needs API 17. Below that level the
            // height stays 0.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
                height = getNavigationBarHeight(window.getWindowManager());
            }
            // attributes.y is the offset from the bottom edge. On API 21+ it is 54dp plus the bar
            // height: for example, a bar of 126px plus 54dp at density 3 (162px) gives 288. Before
            // API 21 it is 54dp alone.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                attributes.y = height + (int) UIUtils.dipToPx(getContext(), 54.0F);
            }else{
                attributes.y = (int) UIUtils.dipToPx(getContext(), 54.0F);
            }
            window.setAttributes(attributes);
        }

        setContentView(R.layout.float_tip_dialog);

        titleView = (TextView) findViewById(com.facebook.ads.R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        CircularImageView icon = (CircularImageView) findViewById(com.facebook.ads.R.id.icon);
        icon.setImageResource(R.drawable.pic_panda_living);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.content_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    //获取 虚拟按键的高度
    public int getNavigationBarHeight(WindowManager windowManager ){
        int height=0;
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        int realHeight = metrics.heightPixels;

        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int heights = metrics.heightPixels;
        height = realHeight - heights;
        DebugUtils.log("Test","realHeight ＝ "+realHeight+" , height = "+heights);
        return height;
    }

    public void showTip(String title, String icon, String desc, long showStart, long showEnd) {
        show();
        titleView.setText(title);
        descView.setText(desc);
        // Only one timeout is pending at a time, so a repeated showTip replaces the earlier one.
        // If showEnd has already passed, Handler treats the negative delay as 0 and the dialog
        // closes almost at once.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0,showEnd - System.currentTimeMillis());
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null && msg.what == 0) {
            // If dismiss throws, the exception is printed and the message still counts as handled.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public void setContentClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}

/*
 * Builds a fixed list of debug rows once in the constructor and hands them to a RecyclerView:
 * String rows become text rows, Switch rows become checkbox rows. Each Switch reads and writes one
 * flag of DebugSettings through its get and set. The checkbox state comes from the settings when a
 * row is bound and goes back to them when toggled. The "Google sign in" text row is the only
 * clickable one, and it starts sign-in only once a manager has been handed in through
 * setSignInManager.
 */
package com.ss.android.application.app.debug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.social.GoogleSignInManager;
import com.ss.android.framework.setting.DebugSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the debug screen: switches kept in DebugSettings, the app's ids, and Google sign-in.
 */
public class DebugAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids: getItemViewType picks TYPE_SWITCH for Switch rows and TYPE_TEXT for every
     * other row, and onCreateViewHolder builds a CheckBox or a TextView to match.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_SWITCH = 1;

    /** A switch row: its title and how it reads and writes its value. */
    private abstract static class Switch {
        final String title;

        Switch(String title) {
            this.title = title;
        }

        abstract boolean get();

        abstract void set(boolean value);
    }

    private final Context context;
    /**
     * Mixed row list in display order: String entries show as text and Switch entries as
     * checkboxes. It is filled only in the constructor.
     */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Stays null until setSignInManager is called; the sign-in row ignores taps while it is null.
     */
    private GoogleSignInManager signInManager;

    public DebugAdapter(Context context) {
        this.context = context;
        // Each anonymous Switch below captures this settings object, so every toggle writes
        // straight into DebugSettings.
        final DebugSettings settings = DebugSettings.getInstance();
        rows.add("Channel: " + BaseApplication.getInstance().getChannel());
        rows.add("IMEI: " + BaseApplication.getInstance().getImei());
        rows.add(new Switch("Use http") {
            boolean get() {
                return settings.isUseHttp();
            }

            void set(boolean value) {
                settings.setUseHttp(value);
            }
        });
        rows.add(new Switch("Ad priority") {
            boolean get() {
                return settings.isAdPriorityEnable();
            }

            void set(boolean value) {
                settings.setAdPriorityEnable(value);
            }
        });
        rows.add(new Switch("Always show login popup") {
            boolean get() {
                return settings.isAlwaysShowLoginPopup();
            }

            void set(boolean value) {
                settings.setAlwaysShowLoginPopup(value);
            }
        });
        rows.add(new Switch("Always get app settings") {
            boolean get() {
                return settings.isAlwaysGetAppSettings();
            }

            void set(boolean value) {
                settings.setAlwaysGetAppSettings(value);
            }
        });
        rows.add(new Switch("Always send http sample") {
            boolean get() {
                return settings.isAlwaysSendHttpSample();
            }

            void set(boolean value) {
                settings.setAlwaysSendHttpSample(value);
            }
        });
        rows.add(new Switch("Fix okhttp proxy") {
            boolean get() {
                return settings.isFixOkhttpProxy();
            }

            void set(boolean value) {
                settings.setFixOkhttpProxy(value);
            }
        });
        rows.add(new Switch("Always show tab tip") {
            boolean get() {
                return settings.isAlwaysShowTabTip();
            }

            void set(boolean value) {
                settings.setAlwaysShowTabTip(value);
            }
        });
        // Matched by its exact text in onBindViewHolder to attach the click listener, so changing
        // this string needs the same change there.
        rows.add("Google sign in");
    }

    public void setSignInManager(GoogleSignInManager signInManager) {
        this.signInManager = signInManager;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Switch ? TYPE_SWITCH : TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_SWITCH ? new CheckBox(context) : new TextView(context);
        // 16dp turned into pixels for the screen density, e.g. 32 px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
        // holder only carries the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof Switch) {
            final Switch item = (Switch) row;
            CheckBox box = (CheckBox) holder.itemView;
            // Cleared before setChecked so that the listener left on a recycled view does not
            // write this row's value into the previous row's setting.
            box.setOnCheckedChangeListener(null);
            box.setText(item.title);
            box.setChecked(item.get());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.set(isChecked);
                }
            });
        } else {
            TextView text = (TextView) holder.itemView;
            text.setText(String.valueOf(row));
            // Only the sign-in row gets a listener; other text rows get null, which also removes a
            // listener left on a recycled sign-in view.
            text.setOnClickListener("Google sign in".equals(row) ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signInManager != null) {
                        // A missing Play Services is only printed, so the tap then does nothing
                        // visible.
                        try {
                            signInManager.startSignIn();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } : null);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}

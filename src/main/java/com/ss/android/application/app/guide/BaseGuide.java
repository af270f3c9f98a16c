/*
 * Defines the base type for on-screen guides that GuideManager shows, queues and hides through
 * show, hide and getRect, with getPosition keeping two guides out of one slot. Each guide holds
 * the application context and a name that defaults to its simple class name. equals compares
 * names, so two instances of one class count as the same guide unless setName changes one.
 */
package com.ss.android.application.app.guide;

import android.content.Context;
import android.graphics.Rect;

import com.ss.android.utils.kit.string.StringUtils;

public abstract class BaseGuide {
    protected Context appContext;
    protected PageDelegate.Builder stateListener;
    protected String name;
    /**
     * Slot a guide occupies; GuideManager.canShow refuses a guide whose slot matches one already
     * shown.
     */
    enum GuidePosition {
        PullToRefeshGuide("PullToRefreshGuide"),
        BottomTabTip("BottomTabTip");
        String position;
        GuidePosition(String position) {
            this.position = position;
        }
    }
    public BaseGuide(Context context) {
        appContext = context.getApplicationContext();
        setName(getClass().getSimpleName());
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }

    /**
     * Null means no slot, so only rectangle overlap can block this guide.
     */
    GuidePosition getPosition() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BaseGuide) {
            // Equal names decide equality across instances; otherwise this falls back to Object
            // identity.
            boolean isSame = StringUtils.equal(name, ((BaseGuide) obj).getName());
            if (isSame) {
                return true;
            }
        }
        return super.equals(obj);
    }

    abstract boolean show();
    abstract void hide();
    abstract Rect getRect();
}

/*
 * Makes an app-log event follow the remote sendEventV1 flag: when the flag equals 1, it uses
 * channel 2 and category "all_category"; otherwise it uses the parent's values.
 */
package com.ss.android.framework.statistic.event;

import com.ss.android.framework.applog.AppLogConfigModel;

public abstract class AppLogEvent extends AbsTaggedEvent {
    @Override
    public final int getAppLogChannel() {
        if (AppLogConfigModel.getInstance().sendEventV1.get().intValue() == 1) {
            return 2;
        } else {
            return super.getAppLogChannel();
        }
    }

    @Override
    public String getCategory() {
        return AppLogConfigModel.getInstance().sendEventV1.get().intValue() == 1 ? "all_category" : super.getCategory();
    }

}

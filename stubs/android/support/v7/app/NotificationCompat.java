// Stand-in for the old support library's v7 NotificationCompat, which the served support library 28 no longer holds: it extended the v4 one.
package android.support.v7.app;

import android.content.Context;

@Deprecated
public class NotificationCompat extends android.support.v4.app.NotificationCompat {
    @Deprecated
    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}

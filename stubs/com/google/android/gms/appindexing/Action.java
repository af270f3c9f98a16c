// Stand-in for Google Play services (availability, sign-in, app indexing), a plain stand-in as sign-in is not real here: the Play services app is never on this device.
package com.google.android.gms.appindexing;

import android.os.Bundle;

public final class Action extends Thing {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_ACTIVE = "http://schema.org/ActiveActionStatus";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";
    public static final String STATUS_TYPE_FAILED = "http://schema.org/FailedActionStatus";

    Action(Bundle properties) {
        super(properties);
    }

    public static final class Builder extends Thing.Builder {
        public Builder(String actionType) {
            put("type", actionType);
        }

        public Builder setObject(Thing thing) {
            mProperties.putBundle("object", thing == null ? null : thing.mProperties);
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            put("actionStatus", actionStatus);
            return this;
        }

        @Override
        public Action build() {
            return new Action(new Bundle(mProperties));
        }
    }
}

// Stand-in for Google Play services (availability, sign-in, app indexing), a plain stand-in as sign-in is not real here: the Play services app is never on this device.
package com.google.android.gms.appindexing;

import android.net.Uri;
import android.os.Bundle;

public class Thing {
    final Bundle mProperties;

    Thing(Bundle properties) {
        mProperties = properties;
    }

    public static class Builder {
        final Bundle mProperties = new Bundle();

        public Builder put(String key, String value) {
            mProperties.putString(key, value);
            return this;
        }

        public Builder setName(String name) {
            return put("name", name);
        }

        public Builder setUrl(Uri url) {
            return put("url", url == null ? null : url.toString());
        }

        public Builder setId(String id) {
            return put("id", id);
        }

        public Builder setType(String type) {
            return put("type", type);
        }

        public Thing build() {
            return new Thing(new Bundle(mProperties));
        }
    }
}

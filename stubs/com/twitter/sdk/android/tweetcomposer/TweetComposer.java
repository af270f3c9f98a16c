// Stand-in for the Twitter Kit, which no registry serves: nobody is ever signed in and nothing reaches Twitter.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context mContext;
        private String mText;
        private URL mUrl;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            mContext = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            if (url == null) {
                throw new IllegalArgumentException("url must not be null.");
            }
            mUrl = url;
            return this;
        }

        /** A plain share intent with the text and the url, for whatever app takes it. */
        public Intent createIntent() {
            StringBuilder body = new StringBuilder();
            if (mText != null) {
                body.append(mText);
            }
            if (mUrl != null) {
                if (body.length() > 0) {
                    body.append(' ');
                }
                body.append(mUrl.toString());
            }
            // Unlike the Twitter Kit, which aims the intent at the Twitter app and falls back to
            // its web compose page, this intent names no target app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            intent.setType("text/plain");
            return intent;
        }

        public void show() {
            Intent intent = createIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}

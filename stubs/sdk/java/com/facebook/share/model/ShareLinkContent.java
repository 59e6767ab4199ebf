// A plain stand-in for the Facebook SDK 4.x.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    /**
     * Setters drop values; the real builder keeps them.
     */
    public static final class Builder {
        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setContentUrl(Uri url) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}

// A plain stand-in for Google+ PlusShare (play-services-plus): a plain ACTION_SEND share.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text = "";
        private Uri url;

        public Builder(Context context) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            url = uri;
            return this;
        }

        public Intent getIntent() {
            // Appends the link to EXTRA_TEXT, "null" if unset; the real builder stores it
            // separately.
            return intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        }
    }
}

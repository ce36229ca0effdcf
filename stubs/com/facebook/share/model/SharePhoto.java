/*
 * Stand-in for the Facebook SDK's SharePhoto.
 */
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    final Uri imageUrl;
    final String caption;

    /**
     * Holds only a uri and a caption; the SDK's photo can also carry a bitmap.
     */
    private SharePhoto(Uri imageUrl, String caption) {
        this.imageUrl = imageUrl;
        this.caption = caption;
    }

    public static class Builder {
        private Uri imageUrl;
        private String caption;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl, caption);
        }
    }
}

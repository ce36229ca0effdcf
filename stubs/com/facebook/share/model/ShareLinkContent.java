/*
 * Stand-in for the Facebook SDK's ShareLinkContent (builder shrunk names: i content url, x quote,
 * m title, w image url).
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    /**
     * These fields are package-private and have no getters, where the SDK offers getContentUrl and
     * getQuote.
     */
    final Uri contentUrl;
    final String quote;
    final String title;
    final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        quote = builder.quote;
        title = builder.title;
        imageUrl = builder.imageUrl;
    }

    public static class Builder {
        private Uri contentUrl;
        private String quote;
        private String title;
        private Uri imageUrl;

        public Builder i(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder x(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder m(String title) {
            this.title = title;
            return this;
        }

        public Builder w(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

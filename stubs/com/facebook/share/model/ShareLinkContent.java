package com.facebook.share.model;

import android.net.Uri;

/**
 * Facebook 链接分享内容的替身 (stand-in)
 */
public class ShareLinkContent {

    /**
     * Only the link is kept; the SDK's content carries more fields.
     */
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder {

        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

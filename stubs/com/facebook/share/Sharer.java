package com.facebook.share;

/**
 * Facebook 分享的替身 (stand-in)
 */
public interface Sharer {

    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}

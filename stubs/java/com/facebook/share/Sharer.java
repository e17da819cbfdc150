// Stand-in for the Facebook SDK's com.facebook.share.Sharer (its Result type).
package com.facebook.share;

public interface Sharer {

    /** Result of a share: the id of the post made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}

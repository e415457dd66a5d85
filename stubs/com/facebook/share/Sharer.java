/* Stand-in for the Facebook SDK (not served here). */
package com.facebook.share;

public interface Sharer {
    /** A successful share: the id of the post, if the dialog gave one. */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }

        @Override
        public String toString() {
            return "Result{postId=" + postId + "}";
        }
    }
}

// Plain stand-in for the VK API client (the real service is not rebuilt): wall posts are kept in
// memory, and an empty access token is rejected.
package com.perm.kate.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class Api {

    /** One recorded wall post. */
    public static final class WallPost {

        public final long postId;
        public final long ownerId;
        public final String text;

        WallPost(long postId, long ownerId, String text) {
            this.postId = postId;
            this.ownerId = ownerId;
            this.text = text;
        }
    }

    private static final List<WallPost> POSTS = new ArrayList<>();
    private static final AtomicLong NEXT_POST_ID = new AtomicLong(1);

    private final String accessToken;

    public Api(String accessToken, String appId) {
        this.accessToken = accessToken;
    }

    public long createWallPost(long ownerId, String text, Collection<String> attachments, String export,
            boolean fromGroup, boolean signed, boolean friendsOnly, Double latitude, Double longitude,
            Long publishDate, Long postId) throws Exception {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new Exception("User authorization failed: no access token");
        }
        WallPost post = new WallPost(NEXT_POST_ID.getAndIncrement(), ownerId, text);
        synchronized (POSTS) {
            POSTS.add(post);
        }
        return post.postId;
    }

    /** The wall posts created so far in this process, oldest first. */
    public static List<WallPost> wallPosts() {
        synchronized (POSTS) {
            return new ArrayList<>(POSTS);
        }
    }

    /** Forgets the recorded wall posts. */
    public static void reset() {
        synchronized (POSTS) {
            POSTS.clear();
        }
    }
}

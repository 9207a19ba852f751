// Plain stand-in for the social network wall-posting facade (the real service is not rebuilt):
// sign-in always succeeds for the process and published messages are kept in memory.
package com.nostra13.socialsharing.facebook;

import android.app.Activity;

import com.nostra13.socialsharing.common.AuthListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookFacade {

    private static final List<String> PUBLISHED = new ArrayList<>();
    private static volatile boolean authorized;

    public FacebookFacade(Activity activity, String appId) {
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void authorize(AuthListener listener) {
        authorized = true;
        listener.onAuthSucceed();
    }

    public void publishMessage(String message) {
        if (!authorized) {
            throw new IllegalStateException("Not authorized");
        }
        synchronized (PUBLISHED) {
            PUBLISHED.add(message);
        }
    }

    /** The messages published so far in this process, oldest first. */
    public static List<String> publishedMessages() {
        synchronized (PUBLISHED) {
            return new ArrayList<>(PUBLISHED);
        }
    }

    /** Forgets the sign-in and the published messages. */
    public static void reset() {
        synchronized (PUBLISHED) {
            PUBLISHED.clear();
            authorized = false;
        }
    }
}

// Stub of the social-sharing sign-in listener.
package com.nostra13.socialsharing.common;

public interface AuthListener {

    void onAuthSucceed();

    void onAuthFail(String error);
}

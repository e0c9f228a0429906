package com.facebook.login;

/**
 * STAND-IN for the Facebook sign-in SDK's LoginManager, which this build can't have. No Facebook
 * session is ever opened here, so logOut() has nothing to end.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}

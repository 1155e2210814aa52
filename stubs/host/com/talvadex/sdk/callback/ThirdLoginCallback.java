// Stand-in for the host SDK: the game's callback for a third-party login.
package com.talvadex.sdk.callback;

public interface ThirdLoginCallback {
    void loginSuccess(Object response);

    void loginFailed(String errorMsg);
}

// Stand-in for the host SDK: the game's callback for a generic post.
package com.talvadex.sdk.callback;

public interface RequestCallBack {
    void successCallBack(Object response);

    void failedCallBack(String errorMsg);
}

// Stand-in for the host SDK: the game's callback for the server's pay selection.
package com.talvadex.sdk.callback;

public interface ThirdPayCallback {
    void thirdPay(String orderId);

    void torvidorPay();
}

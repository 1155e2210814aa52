package com.welvilin.sdk.newapi.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 支付页使用的WebView
 */
public class TorvidorWebView extends WebView {

    public TorvidorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

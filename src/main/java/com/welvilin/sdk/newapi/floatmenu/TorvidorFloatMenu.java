/*
 * Builds a slide-in menu panel that hosts a WebView, which loads the account page for the given
 * user id and access key. The constructor adds the panel to the window as a hidden overlay, so
 * show, hide and showOrHide only change its visibility and x position. The page calls back through
 * the methods exposed under the JavaScript name torvidor, and FloatMenuCallback reports shows,
 * hides and red-dot clearing to the owner.
 */
package com.welvilin.sdk.newapi.floatmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welvilin.sdk.newapi.R;
import com.welvilin.sdk.newapi.SdkProxy;
import com.welvilin.sdk.newapi.utils.RequestUtils;
import com.welvilin.sdk.newapi.utils.TorviDorSdkLog;
import com.welvilin.sdk.newapi.utils.UIUtils;
import com.talvadex.dynamicload.internal.DLPluginManager;
import com.talvadex.dynamicload.internal.DLPluginPackage;

import java.lang.reflect.Method;

/**
 * 说明：浮动菜单界面
 *
 */
public class TorvidorFloatMenu implements View.OnKeyListener {

    /**
     * Formatted with userId first and accessKey second; the unformatted template is also the
     * reference for which links stay inside the WebView.
     */
    private String indexUrl = "https://menu.example/sdk/me?user_id=%s&access_key=%s";
    public LinearLayout mMenuLayout;

    private WindowManager mWm;
    private WindowManager.LayoutParams mWmParams;
    private Context mContext;
    private FloatMenuCallback mCallback;

    private int floatMenuWidth;
    private int floatMenuHeight;
    private int screenWidth;
    private int screenHeight;

    private String accessKey;
    private String userId;

    private boolean isOpen;

    private ObjectAnimator mObjectAnimator;
    private int lastX;
    private int lastY;
    private int lastRawX;
    private int lastRawY;
    private int controlledSpace = 20;

    private boolean isLandscape = false;
    public WebView mWebView;

    public TorvidorFloatMenu(Context context, FloatMenuCallback callback, String accessKey, String userId) {
        mContext = context;
        mCallback = callback;
        this.accessKey = accessKey;
        this.userId = userId;

        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        Configuration mConfiguration = mContext.getResources()
                .getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        screenWidth = UIUtils.getScreenWidth(mContext);
        screenHeight = UIUtils.getScreenHeigth(mContext);

        // get the WindowManager
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mWmParams = new WindowManager.LayoutParams();
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWmParams.format = PixelFormat.TRANSLUCENT;

        // Landscape gives a fixed-width strip on the left at full height, portrait a full-width
        // panel with fixed height from the top; any other orientation leaves both sizes 0 and
        // isLandscape false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 横屏

            floatMenuWidth = (int) UIUtils.dip2px(mContext, 300);
            floatMenuHeight = WindowManager.LayoutParams.MATCH_PARENT;
            TorviDorSdkLog.d("横屏");

            isLandscape = true;

            // 竖屏
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            floatMenuWidth = WindowManager.LayoutParams.MATCH_PARENT;
            floatMenuHeight = (int) UIUtils.dip2px(mContext, 480);
            TorviDorSdkLog.d("竖屏");

            isLandscape = false;
        }

        mWmParams.width = floatMenuWidth;
        mWmParams.height = floatMenuHeight;

        mWmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // Replaces the default of 20 with the system touch slop, in pixels, used to tell a tap
        // from a drag.
        controlledSpace = ViewConfiguration.get(mContext).getScaledTouchSlop();

        // The layout comes from the plugin package registered as com.welvilin.sdk.newapi, so that
        // package must already be loaded through DLPluginManager.
        DLPluginPackage aPackage = DLPluginManager.getInstance(mContext)
                .getPackage("com.welvilin.sdk.newapi");
        XmlResourceParser layout = aPackage.resources.getLayout(R.layout.tc_float_menu);
        mMenuLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                layout, null);

        mWebView = (WebView) mMenuLayout.findViewById(R.id.tc_float_menu_wv);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setBackgroundColor(0x00000000);
        mWebView.addJavascriptInterface(this, "torvidor");
        mWebView.getSettings().setAllowFileAccess(true);
        // The chrome client needs an Activity to start the image chooser, so mContext must be an
        // Activity or this cast throws ClassCastException.
        mWebView.setWebChromeClient(new TcFloatWebCclient((Activity) mContext));

        String url = String.format(indexUrl, userId, accessKey);
        // The logged copy puts *** in place of the access key.
        TorviDorSdkLog.d("format url:" + String.format(indexUrl, userId, "***"));
        mWebView.setWebViewClient(new WebViewClient() {
            // Pages that RequestUtils.isSameOrigin matches to the menu template load here with the
            // torvidor bridge; any other URL goes to openBrowse, and returning true stops the
            // WebView loading it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有菜单自己的站点留在带有 torvidor 接口的页面中，其他网址交给浏览器
                if (RequestUtils.isSameOrigin(url, indexUrl)) {
                    return false;
                }
                openBrowse(url);
                return true;
            }
        });
        mWebView.loadUrl(url);

        // Added once, hidden; being focusable in touch mode lets the panel receive the Back key
        // handled in onKey.
        mMenuLayout.setVisibility(View.GONE);
        mMenuLayout.setFocusableInTouchMode(true);
        mMenuLayout.setOnKeyListener(this);
        mMenuLayout.setOnTouchListener(mOnTouchListener);

        mWm.addView(mMenuLayout, mWmParams);

    }

    /**
     * 跳转到指定目标
     *
     * @param uri
     */
    @JavascriptInterface
    public void openUri(final String uri) {
        // Parses an intent-scheme URI, adds the browsable category and clears component and
        // selector so only matching intent filters pick the activity; parse or launch failures are
        // caught and printed.
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到指定url
     *
     * @param url
     */
    @JavascriptInterface
    public void openBrowse(final String url) {

        // Null or empty URLs are ignored; if no activity can view the URL, the exception is caught
        // and logged.
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                mContext.startActivity(intent);

            } catch (Exception e) {
                TorviDorSdkLog.d("未找到要启动的Activity");
            }
        }
    }

    @JavascriptInterface
    public void logout() {

        // JavaScript interface methods run on a WebView background thread, so hiding and logging
        // out are posted to RequestUtils.mh; hide(false) means onHide is not reported.
        RequestUtils.mh.post(new Runnable() {
            @Override
            public void run() {
                hide(false);
                SdkProxy.logout(mContext);
            }
        });
    }

    @JavascriptInterface
    public void closeFloatMenu() {
        RequestUtils.mh.post(new Runnable() {
            @Override
            public void run() {
                TorviDorSdkLog.d("closeFloatMenu");
                hide(true);
            }
        });
    }

    @JavascriptInterface
    public void cleanRedPoint() {
        // Not posted, so onCleanRedPoint runs on the JavaScript bridge thread.
        if (mCallback != null) {
            mCallback.onCleanRedPoint();
        }

    }

    @JavascriptInterface
    public void share(final String json) {

        try {
            TorviDorSdkLog.d(json);
            // The share class is looked up by name at run time; if it is absent or share throws,
            // the error is only logged.
            Class<?> c = Class.forName("com.torvidor.share.ShareUtils");
            Method shareMethod = c.getMethod("share", Context.class, String.class);
            shareMethod.invoke(null, mContext, json);
        } catch (Exception e) {
            TorviDorSdkLog.d("error shared");
            e.printStackTrace();
        }
    }

    /**
     * isOpen changes only when a slide animation ends, so a call during a running animation acts
     * on the previous state.
     */
    public void showOrHide() {
        if (isOpen) {
            hide(true);
        } else {
            show(true);
        }
    }

    public void hide(final boolean isCallback) {
        // Slides from x 0 to its own width past the left edge: the full screen width in portrait,
        // floatMenuWidth in landscape, e.g. 0 to -600 over 200 ms for a 600 px strip.
        float end = -screenWidth;
        if (isLandscape) {
            end = -floatMenuWidth;
        }

        playObjectAnim(mMenuLayout, "x", 0, end, 200,
                new LinearInterpolator(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Visibility, isOpen and onHide wait until the slide finishes; isCallback
                        // false (Back key, logout) skips onHide.
                        mMenuLayout.setVisibility(View.GONE);
                        isOpen = false;

                        if (isCallback && mCallback != null) {
                            mCallback.onHide();
                        }
                    }
                });

    }


    public void show(final boolean isCallback) {
        float start = -screenWidth;
        if (isLandscape) {
            start = -floatMenuWidth;
        }

        playObjectAnim(mMenuLayout, "x", start, 0, 200,
                new LinearInterpolator(), new AnimatorListenerAdapter() {
                    // onShow fires and the panel becomes visible as the slide starts, so it is
                    // seen moving in.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (isCallback && mCallback != null) {
                            mCallback.onShow();
                        }

                        mMenuLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isOpen = true;

                    }
                });

    }

    private void playObjectAnim(Object object, String animName, float start,
                                float end, long time, TimeInterpolator interpolator,
                                AnimatorListenerAdapter listener) {

        // Runs only above API 11; below that nothing moves and no listener fires, so visibility
        // and isOpen stay unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mObjectAnimator = ObjectAnimator.ofFloat(object, animName, start, end)
                    .setDuration(time);
            mObjectAnimator.setInterpolator(interpolator);
            if (listener != null) {
                mObjectAnimator.addListener(listener);
            }
            mObjectAnimator.start();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Back hides the panel without reporting onHide and consumes the key; other keys pass
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide(false);
            return true;
        }
        return false;
    }


    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Recorded on every event, so at ACTION_UP these hold the release point while lastX
            // and lastY keep the press point.
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();

                    break;

                // A tap closes the panel when both axes moved less than controlledSpace and it
                // ends outside the panel: to its right in landscape, below it in portrait. With
                // floatMenuWidth 600 and slop 16, a press at (700, 300) released at (705, 302)
                // hides it and reports onHide.
                case MotionEvent.ACTION_UP:
                    // 当浮动界面是横屏时
                    if (isLandscape && Math.abs(lastRawX - lastX) < controlledSpace && Math.abs(lastRawY - lastY) < controlledSpace &&
                            lastRawX > floatMenuWidth) {
                        hide(true);
                    }

                    // 当浮动界面是竖屏时
                    if (!isLandscape && Math.abs(lastRawX - lastX) < controlledSpace && Math.abs(lastRawY - lastY) < controlledSpace &&
                            lastRawY > floatMenuHeight) {
                        hide(true);
                    }
                    break;
                default:
                    break;
            }
            // Returning true for ACTION_DOWN makes the matching ACTION_UP come to this listener.
            return true;
        }
    };

    /**
     * onShow comes when a show slide starts, onHide when a hide slide ends with isCallback true,
     * onCleanRedPoint when the page calls cleanRedPoint.
     */
    interface FloatMenuCallback {
        public void onShow();

        public void onHide();

        public void onCleanRedPoint();
    }
}

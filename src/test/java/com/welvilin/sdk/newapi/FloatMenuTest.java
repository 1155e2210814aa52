/*
 * Tests the float icon and web menu shown on the game activity after a login, reading them from
 * Robolectric's shadow window manager. loginWith logs in through the register button and lets the
 * main looper run. The helpers then find the icon, the menu's web view and its JavaScript bridge,
 * and the tests call that bridge directly, as the page would.
 */
package com.welvilin.sdk.newapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.welvilin.sdk.newapi.floatmenu.TcRedPointImageView;
import com.welvilin.sdk.newapi.floatmenu.TorvidorFloatMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The float icon and web menu that a login shows on the game's activity. */
public class FloatMenuTest extends SdkTestBase {
    private Activity game;

    private void loginWith(int gameType, String iconSwitch) throws Exception {
        listen(1, 3);
        init("torvidor", gameType, iconSwitch);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.login(game, "");
        RouteActivity screen = startNext(RouteActivity.class, game);
        ((EditText) screen.findViewById(R.id.tc_login_account_et)).setText("floater1");
        ((EditText) screen.findViewById(R.id.tc_login_password_et)).setText("secret1");
        screen.findViewById(R.id.tc_register_btn).performClick();
        // Register finishes off the test thread, so the test polls until one code 1 event has
        // arrived.
        await(() -> events(1).size() == 1);
        // Runs 600 ms of main-looper time so delayed work the login posted has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private List<View> windowViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        return wm.getViews();
    }

    /**
     * Returns the first window view of that type, or null when none is present.
     */
    private <T extends View> T windowView(Class<T> type) {
        for (View view : windowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private WebView menuWebView() {
        // Takes the first LinearLayout window view as the menu container and finds the menu web
        // view inside it.
        return (WebView) ((ViewGroup) windowView(android.widget.LinearLayout.class)).findViewById(R.id.tc_float_menu_wv);
    }

    private static TorvidorFloatMenu bridge(WebView webView) {
        // Returns the object registered as the web view's JavaScript interface, cast to the menu
        // bridge.
        return (TorvidorFloatMenu) shadowOf(webView).getJavascriptInterface("torvidor");
    }

    @Test
    public void iconOpensAndClosesTheMenuAndLogoutRemovesBoth() throws Exception {
        loginWith(0, "1");
        TcRedPointImageView icon = windowView(TcRedPointImageView.class);
        WebView webView = menuWebView();
        View menu = (View) webView.getParent();
        // The menu page is loaded as soon as it is created, with the access key in its URL, but it
        // starts hidden.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("access_key=test-key"));
        assertEquals(View.GONE, menu.getVisibility());

        // A tap on the icon shows the menu and hides the icon; closeFloatMenu reverses both.
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());

        bridge(webView).closeFloatMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // share wraps an ACTION_SEND intent carrying the given text unchanged inside a chooser
        // started on the game activity.
        bridge(webView).share("{\"title\":\"floater1\"}");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("{\"title\":\"floater1\"}", send.getStringExtra(Intent.EXTRA_TEXT));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Links on the menu host stay in the web view (false); any other host goes to an activity
        // started with that URI (true).
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://menu.example/sdk/gift"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        assertEquals(Uri.parse("https://elsewhere.example/"), shadowOf(game).getNextStartedActivity().getData());

        bridge(webView).logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // logout publishes exactly one code 3 event and removes both window views.
        assertEquals(1, events(3).size());
        assertTrue(!windowViews().contains(icon) && !windowViews().contains(menu));
    }

    @Test
    public void destroyingTheGameRemovesTheIconAndMenu() throws Exception {
        loginWith(0, "1");
        sdk.onDestroy(game);
        assertNull(windowView(TcRedPointImageView.class));
        assertNull(windowView(android.widget.LinearLayout.class));
    }

    @Test
    public void noIconForSinglePlayerGamesOrWhenSwitchedOff() throws Exception {
        // Game type 1 gets no icon even with the switch on, and game type 0 gets none with the
        // switch "0".
        loginWith(1, "1");
        assertNull(windowView(TcRedPointImageView.class));
        stopHost();
        startHost();
        loginWith(0, "0");
        assertNull(windowView(TcRedPointImageView.class));
    }

    @Test
    public void pickedImagesGoBackToTheMenuPageOnce() throws Exception {
        loginWith(0, "1");
        WebView webView = menuWebView();
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The chooser's callback gets null once for a cancelled result with request code 10000.
        chrome.onShowFileChooser(webView, callback, null);
        sdk.onActivityResult(game, 10000, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertNull(received.get(0));
        // A second onShowFileChooser after the answered one starts a new chooser for a result.
        chrome.onShowFileChooser(webView, callback, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivityForResult().intent.getAction());

        Intent data = new Intent();
        // Two URIs in ClipData stand for a multiple pick; both come back in order.
        ClipData clip = ClipData.newRawUri("images", Uri.parse("content://images/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://images/2")));
        data.setClipData(clip);
        sdk.onActivityResult(game, 10000, Activity.RESULT_OK, data);
        // A repeated result must not reach the callback again, so received grows from 1 to 2 only.
        sdk.onActivityResult(game, 10000, Activity.RESULT_OK, data);
        assertEquals(2, received.size());
        assertEquals(2, received.get(1).length);
        assertEquals("content://images/2", received.get(1)[1].toString());
    }
}

/*
 * Checks that the register button enforces the login screen's input rules, showing one toast per
 * broken rule, and sends no /register request while any rule fails.
 */
package com.welvilin.sdk.newapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends SdkTestBase {

    /**
     * Initializes with gameType 0, logs in from a bare activity, then builds the RouteActivity
     * that the login call asked the game activity to start.
     */
    private RouteActivity openLoginScreen() throws Exception {
        init("torvidor", 0, "0");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.login(game, "");
        return startNext(RouteActivity.class, game);
    }

    private void register(RouteActivity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.tc_login_account_et)).setText(account);
        ((EditText) screen.findViewById(R.id.tc_login_password_et)).setText(password);
        screen.findViewById(R.id.tc_register_btn).performClick();
    }

    @Test
    public void registerChecksAccountAndPasswordBeforeSending() throws Exception {
        RouteActivity screen = openLoginScreen();
        register(screen, "", "123456");
        assertEquals(screen.getString(R.string.tc_account_not_empty_tips), ShadowToast.getTextOfLatestToast());
        // a1234 has five characters and gets the length tip, while a12345 (six) gets past the
        // account checks to the password tips, so five is below the account minimum.
        register(screen, "a1234", "123456");
        assertEquals(screen.getString(R.string.tc_account_limit_tips), ShadowToast.getTextOfLatestToast());
        register(screen, "a12345", "");
        assertEquals(screen.getString(R.string.tc_password_not_empty_tips), ShadowToast.getTextOfLatestToast());
        register(screen, "a12345", "12345");
        assertEquals(screen.getString(R.string.tc_password_limit_tips), ShadowToast.getTextOfLatestToast());
        // Gives a request sent in the background time to reach the server; await with an
        // always-true condition idles the main looper once before returning.
        Thread.sleep(600);
        await(() -> true);
        assertTrue(server.received("/register").isEmpty());
    }
}

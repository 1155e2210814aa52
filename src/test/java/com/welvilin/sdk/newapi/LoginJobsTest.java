/*
 * Drives the login screen the way a player does, typing into its fields and pressing its buttons.
 * It then checks published events, toasts, saved accounts and what the test server received.
 * openLoginController builds RouteActivity from the intent the game activity started on login.
 * saved reads the AccountManager list, and accountSp reads the per-account preference file. The
 * later tests cover where accounts are stored for each game type and how older account files are
 * imported.
 */
package com.welvilin.sdk.newapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.data.AccountManager;
import com.welvilin.sdk.newapi.data.AccountManagerFormSp;
import com.welvilin.sdk.newapi.login.LoginFragment;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;
import com.welvilin.sdk.newapi.utils.UserInfoHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The login screen as a player uses it: type into the fields, press the buttons. */
public class LoginJobsTest extends SdkTestBase {

    private ActivityController<RouteActivity> openLoginController() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.login(game, "");
        // login only starts RouteActivity, so the test builds it from the game's next started
        // intent.
        return Robolectric.buildActivity(RouteActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private RouteActivity openLoginScreen() {
        return openLoginController().get();
    }

    private static void press(RouteActivity screen, String account, String password, int button) {
        ((EditText) screen.findViewById(R.id.tc_login_account_et)).setText(account);
        ((EditText) screen.findViewById(R.id.tc_login_password_et)).setText(password);
        screen.findViewById(button).performClick();
    }

    private static String field(RouteActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static List<AccountInfo> saved() {
        return AccountManager.getInstance(SdkProxy.sApplication).getAccountList();
    }

    private SharedPreferences accountSp(String account) {
        // Each account has its own preference file, named by SPNAME, an underscore and the
        // account.
        return app.getSharedPreferences(SdkConstants.SPNAME + "_" + account, Context.MODE_PRIVATE);
    }

    @Test
    public void loginSavesAccountCountsAndReportsFailures() throws Exception {
        listen(1, 2);
        init("torvidor", 0, "0");
        RouteActivity screen = openLoginScreen();
        // Registering logs in too, giving one code 1 event with the new UID.
        press(screen, "player01", "secret1", R.id.tc_register_btn);
        await(() -> events(1).size() == 1);
        String userId = new JSONObject((String) events(1).get(0)[0]).getString("UID");

        screen = openLoginScreen();
        // A reopened screen is prefilled with the last account, so the login button works without
        // typing.
        assertEquals("player01", field(screen, R.id.tc_login_account_et));
        screen.findViewById(R.id.tc_login_btn).performClick();
        await(() -> events(1).size() == 2);
        JSONObject user = new JSONObject((String) events(1).get(1)[0]);
        assertEquals(userId, user.getString("UID"));
        assertFalse(user.getString("token").isEmpty());
        assertTrue(screen.isFinishing());
        assertEquals("player01", saved().get(0).getAccount());
        assertEquals("player01", TorvidorSpUtils.getSharedStringData("lastLoginAccount"));
        // loginCount is 2 because the register and the login each count once.
        assertEquals(2, accountSp("player01").getInt("loginCount", 0));
        assertFalse(accountSp("player01").getString("lastLoginTime", "").isEmpty());
        assertFalse(accountSp("player01").getString("registerTime", "").isEmpty());

        screen = openLoginScreen();
        // A wrong password publishes the server's message as code 2, toasts it after the failed
        // tips and a colon, and keeps the screen open.
        press(screen, "player01", "wrong12", R.id.tc_login_btn);
        await(() -> events(2).size() == 1);
        assertEquals("密码错误", events(2).get(0)[0]);
        assertEquals(screen.getString(R.string.tc_login_failed_tips) + ":密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // With no active network the screen toasts and publishes code 2 at once and sends nothing,
        // so /login stays at 2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(screen, "player01", "secret1", R.id.tc_login_btn);
        assertEquals(screen.getString(R.string.tc_no_network_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.tc_no_network_tips), events(2).get(1)[0]);
        assertEquals(2, server.received("/login").size());
    }

    @Test
    public void registerRefusesATakenAccount() throws Exception {
        listen(1, 2);
        init("torvidor", 0, "0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and granted here, which lets the advert file download under external
        // storage.
        shadowOf(app).grantPermissions(LoginFragment.requestPermissions);
        RouteActivity screen = openLoginScreen();
        press(screen, "player02", "secret2", R.id.tc_register_btn);
        await(() -> events(1).size() == 1);
        assertEquals(screen.getString(R.string.tc_register_success_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("player02", saved().get(0).getAccount());
        File download = new File(Environment.getExternalStorageDirectory(), "torvidor/advert.bin");
        await(download::exists);

        screen = openLoginScreen();
        // Registering a taken account toasts the failed tips with the server's message and saves
        // nothing new.
        press(screen, "player02", "other22", R.id.tc_register_btn);
        await(() -> events(2).size() == 1);
        assertEquals(screen.getString(R.string.tc_register_failed_tips) + ":账号已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());
    }

    @Test
    public void guestLoginRegistersAGuestOnceThenOffersIt() throws Exception {
        listen(1);
        init("torvidor", 0, "0");
        RouteActivity screen = openLoginScreen();
        // The first guest press registers an account with a guest prefix and a 6-character
        // password, and flags it as guest.
        screen.findViewById(R.id.tc_guest_login_btn).performClick();
        await(() -> events(1).size() == 1);
        AccountInfo guest = saved().get(0);
        assertTrue(guest.getAccount().startsWith("guest"));
        assertEquals(1, guest.getIsGuest());
        assertEquals(6, guest.getPassword().length());

        // A newer account becomes the prefilled one, so the guest press must swap in the saved
        // guest.
        AccountManager.getInstance(app).updateAccount(new AccountInfo("player03", "secret3"));
        screen = openLoginScreen();
        assertEquals("player03", field(screen, R.id.tc_login_account_et));
        screen.findViewById(R.id.tc_guest_login_btn).performClick();
        assertEquals(guest.getAccount(), field(screen, R.id.tc_login_account_et));
        assertEquals(guest.getPassword(), field(screen, R.id.tc_login_password_et));
        // No second register call is made for the guest.
        assertEquals(1, server.received("/register").size());
        screen.findViewById(R.id.tc_login_btn).performClick();
        await(() -> events(1).size() == 2);
        // Logging in with the guest keeps its guest flag.
        assertEquals(1, saved().get(0).getIsGuest());
    }

    @Test
    public void cancellingTheLoadingDialogSendsNothing() throws Exception {
        listen(1, 2);
        init("torvidor", 0, "0");
        RouteActivity screen = openLoginScreen();
        press(screen, "player04", "secret4", R.id.tc_login_btn);
        // Cancels the dialog before the request goes out; 2 s of looper time then show that
        // nothing is ever sent.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        assertTrue(server.received("/login").isEmpty());
        assertTrue(events.isEmpty());

        ActivityController<RouteActivity> closing = openLoginController();
        press(closing.get(), "player04", "secret4", R.id.tc_login_btn);
        // 600 ms lets the request start before the screen is destroyed; the server gets it, but no
        // event is published afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        closing.pause().stop().destroy();
        await(() -> server.received("/login").size() == 1);
        Thread.sleep(300);
        // Drains the looper, so a late result posted there would have been published before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void storageGrantOnTheLoginScreenReReadsSavedAccounts() throws Exception {
        init("torvidor", 0, "0");
        RouteActivity screen = openLoginScreen();
        // Without storage access the field starts empty, and an account written afterwards is not
        // shown yet.
        assertEquals("", field(screen, R.id.tc_login_account_et));
        new AccountManagerFormSp(app).updateAccount(new AccountInfo("player05", "secret5"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(LoginFragment.requestPermissions);
        // The grant result for the storage request code makes the screen re-read accounts and fill
        // both fields.
        screen.onRequestPermissionsResult(RouteActivity.RW_EXTERNAL_STORAGE_CODE, LoginFragment.requestPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("player05", field(screen, R.id.tc_login_account_et));
        assertEquals("secret5", field(screen, R.id.tc_login_password_et));
    }

    @Test
    public void accountsLiveInSpFilesOrInTheExternalDatabase() throws Exception {
        init("torvidor", 0, "0");
        AccountManager.getInstance(app).updateAccount(new AccountInfo("online01", "secret1"));
        // Game type 0 keeps accounts in the LOGIN_HISTORY_ONLINE preference file.
        assertTrue(app.getSharedPreferences(SdkConstants.LOGIN_HISTORY_ONLINE, 0).getAll().toString().contains("online01"));
        // Game type 1 starts with an empty list, and its updates also reach AccountManagerFormSp.
        init("torvidor", 1, "0");
        AccountManager.getInstance(app).init(app);
        assertTrue(saved().isEmpty());
        AccountManager.getInstance(app).updateAccount(new AccountInfo("single01", "secret1"));
        assertEquals(1, new AccountManagerFormSp(app).getAccountList().size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(LoginFragment.requestPermissions);
        // After init with storage granted, the database file exists under external storage,
        // single01 is still listed, and later updates reach both stores.
        AccountManager.getInstance(app).init(app);
        assertEquals("single01", saved().get(0).getAccount());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "torvidor/db/torvidor.db").exists());
        AccountManager.getInstance(app).updateAccount(new AccountInfo("single02", "secret2"));
        assertEquals(2, saved().size());
        assertEquals(2, new AccountManagerFormSp(app).getAccountList().size());
    }

    @Test
    public void accountFilesOfOlderVersionsAreImported() throws Exception {
        init("torvidor", 0, "0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(LoginFragment.requestPermissions);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).mkdirs();
        UserInfo old = new UserInfo();
        old.setAccount("old0001*torvidor");
        old.setPassword("secret1");
        // Writes an older-format list; saving leaves the object's account as it was.
        assertTrue(UserInfoHelp.saveUserInfoList(Collections.singletonList(old), "accountlist"));
        assertEquals("old0001*torvidor", old.getAccount());
        // A second older file, holding an empty record, is written beside it.
        assertTrue(UserInfoHelp.saveUserInfoList(Collections.singletonList(new UserInfo()), "accountlist_angelacat"));

        // init imports the old account with its password and marks it as a guest.
        AccountManager.getInstance(app).init(app);
        AccountInfo imported = saved().get(0);
        assertEquals("old0001*torvidor", imported.getAccount());
        assertEquals("secret1", imported.getPassword());
        assertEquals(1, imported.getIsGuest());
    }
}

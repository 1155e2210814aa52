/*
 * Runs the single-player flows from login to order delivery and checks what the plug-in publishes,
 * stores and sends to the local server. start initializes, grants storage permissions, logs in and
 * returns the user JSON published on event 1. newOrder creates unpaid orders through thirdPay, and
 * openPayPage builds the RouteActivity that pay starts. Paid orders surface on event 4. Pending
 * order ids are read from TorvidorSpUtils keys, as comma-terminated lists such as orderList and
 * updateOrderList.
 */
package com.welvilin.sdk.newapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvadex.sdk.callback.ThirdPayCallback;
import com.welvilin.sdk.newapi.bean.AccountInfo;
import com.welvilin.sdk.newapi.data.AccountManager;
import com.welvilin.sdk.newapi.login.LoginFragment;
import com.welvilin.sdk.newapi.pay.TcWebJsObj;
import com.welvilin.sdk.newapi.single.SingleNetworkReceiver;
import com.welvilin.sdk.newapi.task.CheckOrderTask;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.PlatformServer;

/** Single-player login, the pay page, order checks and delivery updates. */
public class SinglePlayerTest extends SdkTestBase {
    private static final String ROLE = "{\"serverID\":\"s1\",\"gameRoleName\":\"hero\",\"gameRoleID\":\"r1\"}";
    /**
     * The tests expect payInfo Gemx10, built from goodsName and count. A delivered order reports
     * cpDate cp-1 on the default platform and amount 6 on the other.
     */
    private static final String ORDER = "{\"goodsName\":\"Gem\",\"count\":10,\"amount\":6,\"cpDate\":\"cp-1\"}";
    /**
     * The game activity that start creates; pay, onResume and onPause are called with it.
     */
    private Activity game;

    private String start(String platformName, int gameType) throws Exception {
        // Subscribes before init so nothing published during init or login is missed.
        listen(1, 2, 4, 6);
        init(platformName, gameType, "0");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting the storage permissions here avoids the permission screen that
        // singleLoginAsksForStorageFirst goes through, so login proceeds straight to the server.
        shadowOf(app).grantPermissions(LoginFragment.requestPermissions);
        sdk.singleLogin(game, "");
        await(() -> events(1).size() == 1);
        return (String) events(1).get(0)[0];
    }

    /** An unpaid order on the server, as the pay page gets it from /selectPay. */
    private String newOrder(String user) throws Exception {
        // A CopyOnWriteArrayList makes the callback's add visible to the polling lambda, whichever
        // thread the callback runs on.
        List<String> ids = new CopyOnWriteArrayList<>();
        // With thirdPay true in the /selectPay reply, the new order id reaches the callback's
        // thirdPay method, which the await below relies on.
        server.thirdPay = true;
        sdk.thirdPay(ORDER, ROLE, user, new ThirdPayCallback() {
            public void thirdPay(String orderId) {
                ids.add(orderId);
            }

            public void torvidorPay() {
            }
        });
        await(() -> ids.size() == 1);
        return ids.get(0);
    }

    private ActivityController<RouteActivity> openPayPage(String user) {
        sdk.pay(game, ORDER, ROLE, user);
        // The controller has already run create, start and resume; tests keep it to pause, resume
        // and destroy the page later.
        return Robolectric.buildActivity(RouteActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static WebView payWebView(RouteActivity page) {
        return (WebView) page.findViewById(R.id.tc_h5_wv);
    }

    @Test
    public void singleLoginRegistersAGuestThenLogsInWithIt() throws Exception {
        // The saved guest account starts with guest, the prefix PlatformServer gives when
        // /register arrives with an empty account.
        JSONObject user = new JSONObject(start("torvidor", 1));
        assertFalse(user.getString("UID").isEmpty());
        AccountInfo guest = AccountManager.getInstance(app).getAccountList().get(0);
        assertTrue(guest.getAccount().startsWith("guest"));

        // This second login with custom ids 1 and 2 reuses the saved guest. /login receives that
        // account, and the published UID matches the first login's.
        sdk.singleLoginByCustomEvent(game, "", 1, 2);
        await(() -> events(1).size() == 2);
        assertEquals(guest.getAccount(), server.received("/login").get(0).getString("account"));
        assertEquals(user.getString("UID"), new JSONObject((String) events(1).get(1)[0]).getString("UID"));

        // ghost001 is saved locally but was never registered. /login fails with the server's
        // unknown-account message, which is published on the custom failure id 102, while nothing
        // arrives on id 2.
        listen(101, 102);
        AccountManager.getInstance(app).updateAccount(new AccountInfo("ghost001", "secret1"));
        sdk.singleLoginByCustomEvent(game, "", 101, 102);
        await(() -> events(102).size() == 1);
        assertEquals("账号不存在", events(102).get(0)[0]);
        assertTrue(events(2).isEmpty());
    }

    @Test
    public void singleLoginAsksForStorageFirst() throws Exception {
        listen(201, 202);
        init("torvidor", 1, "0");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.singleLoginByCustomEvent(game, "", 201, 202);
        // Without the permissions granted, login first starts a permission activity with scene 1
        // and registers nothing.
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(1, ask.getIntExtra("scene", -1));
        assertTrue(server.received("/register").isEmpty());

        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        // Both permissions are denied (-1 is PERMISSION_DENIED). Login still goes on: the activity
        // finishes, and exactly one /register is sent.
        activity.onRequestPermissionsResult(100, LoginFragment.requestPermissions, new int[]{-1, -1});
        await(() -> events(201).size() == 1);
        assertTrue(activity.isFinishing());
        assertEquals(1, server.received("/register").size());
    }

    @Test
    public void payPageShowsStoredPageAndBridgesToThePlugin() throws Exception {
        String user = start("torvidor", 1);
        // Login fetches the pay page into preferences under the name androidPay.html; waiting here
        // means the page below loads the stored copy.
        await(() -> !TorvidorSpUtils.getSharedStringData("androidPay.html").isEmpty());
        ActivityController<RouteActivity> controller = openPayPage(user);
        WebView webView = payWebView(controller.get());
        // The server sent the page Base64-encoded, yet the loaded data equals PAY_PAGE, so it is
        // decoded by the time it is loaded.
        assertEquals(PlatformServer.PAY_PAGE, shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // android is the name PAY_PAGE's script calls initPayJson through.
        TcWebJsObj bridge = (TcWebJsObj) shadowOf(webView).getJavascriptInterface("android");
        bridge.initPayJson();
        // Idling runs what initPayJson posted to the main looper; after that, the initPay call is
        // the last loaded URL.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:initPay('"));
        // The 20 characters of javascript:initPay(' and the 2 of the trailing ') are cut off,
        // leaving the pay JSON.
        JSONObject payBean = new JSONObject(js.substring(20, js.length() - 2));
        // goodsName Gem and count 10 are joined with x.
        assertEquals("Gemx10", payBean.getString("payInfo"));
        assertEquals(new JSONObject(user).getString("UID"), payBean.getString("userID"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL under the server's baseUrl loads in the WebView. Any other host goes to an outside
        // activity as its intent data, and the WebView keeps its last URL.
        client.shouldOverrideUrlLoading(webView, server.baseUrl() + "/pay/next");
        assertEquals(server.baseUrl() + "/pay/next", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/");
        assertEquals(server.baseUrl() + "/pay/next", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(controller.get()).getNextStartedActivity().getDataString());

        // Each id is appended to orderList with a trailing comma, in arrival order.
        bridge.receiverOrderId("20260101000000_1");
        bridge.receiverOrderId("20260101000000_2");
        assertEquals("20260101000000_1,20260101000000_2,", TorvidorSpUtils.getSharedStringData("orderList"));
        // After the page is finished and destroyed, event 6 has been published exactly once.
        bridge.closeProxyActivity();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, events(6).size());
    }

    @Test
    public void orderCheckDeliversPaidOrdersAndDropsStaleOnes() throws Exception {
        String user = start("torvidor", 1);
        String paid = newOrder(user);
        String unpaid = newOrder(user);
        String later = newOrder(user);
        server.markPaid(paid);
        // orderList holds the paid id, the unpaid id and one the server never issued,
        // comma-terminated as the bridge writes them.
        TorvidorSpUtils.setSharedStringData("orderList", paid + "," + unpaid + ",20000101000000_9,");
        ActivityController<RouteActivity> controller = openPayPage(user);
        TcWebJsObj bridge = (TcWebJsObj) shadowOf(payWebView(controller.get())).getJavascriptInterface("android");
        // Pausing and resuming the pay page starts the order check.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Bounded at 1000 rounds of 10 ms, about 10 s. Adding later only after this checks that an
        // id added while a query is in flight survives the rewrite of orderList.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until the order query's reply waits on the main thread
        }
        bridge.receiverOrderId(later);
        // Only the paid order is reported, with its cpDate, and the pay page finishes.
        await(() -> events(4).size() == 1);
        assertEquals(paid, events(4).get(0)[0]);
        assertEquals("cp-1", events(4).get(0)[1]);
        assertTrue(controller.get().isFinishing());
        // The reported order then goes through /updateOrder, and its pending entry leaves
        // updateOrderList.
        await(() -> server.order(paid).optBoolean("delivered"));
        await(() -> TorvidorSpUtils.getSharedStringData("updateOrderList").isEmpty());
        // The paid id and the unknown id are dropped; the unpaid one and the one added during the
        // check remain, in that order.
        assertEquals(unpaid + "," + later + ",", TorvidorSpUtils.getSharedStringData("orderList"));

        // With no active network, a started check sends no /queryOrder and stops by itself. The
        // 300 ms sleep gives a late request time to show up in the count.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int queries = server.received("/queryOrder").size();
        CheckOrderTask.getInstance().startCheck();
        await(() -> !CheckOrderTask.getInstance().isInChecking());
        Thread.sleep(300);
        assertEquals(queries, server.received("/queryOrder").size());
    }

    @Test
    public void singleUpdateOrderKeepsOnlyWhatTheServerRefused() throws Exception {
        String user = start("torvidor", 1);
        String order = newOrder(user);
        // The server refuses /updateOrder for an id it never issued.
        sdk.singleUpdateOrder("test-key", "20000101000000_404");
        await(() -> server.received("/updateOrder").size() == 1);
        // The known order is delivered and removed, so updateOrderList ends up holding only the
        // refused id with its trailing comma.
        sdk.singleUpdateOrder("test-key", order);
        await(() -> server.order(order).optBoolean("delivered"));
        await(() -> "20000101000000_404,".equals(TorvidorSpUtils.getSharedStringData("updateOrderList")));
    }

    @Test
    public void ysdkOrderIsCheckedFiveSecondsAfterThePayPage() throws Exception {
        // gameType 0 with this platform name stores the order under a single-order key instead of
        // orderList.
        String user = start("ysdk", 0);
        String order = newOrder(user);
        server.markPaid(order);
        ActivityController<RouteActivity> controller = openPayPage(user);
        TcWebJsObj bridge = (TcWebJsObj) shadowOf(payWebView(controller.get())).getJavascriptInterface("android");
        bridge.receiverOrderId(order);
        assertEquals(order, TorvidorSpUtils.getSharedStringData("ysdkOrder"));
        assertEquals("", TorvidorSpUtils.getSharedStringData("orderList"));
        // Resuming finishes the page at once; the check runs only after the looper clock moves 5
        // s.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> events(4).size() == 1);
        assertEquals(order, events(4).get(0)[0]);
        // On this platform the event carries the amount 6 from ORDER instead of cpDate, and the
        // key is cleared after delivery.
        assertEquals("6", events(4).get(0)[1]);
        assertEquals("", TorvidorSpUtils.getSharedStringData("ysdkOrder"));

        controller = openPayPage(user);
        bridge = (TcWebJsObj) shadowOf(payWebView(controller.get())).getJavascriptInterface("android");
        bridge.receiverOrderId(order);
        // The server is stopped before the delayed check, so the query fails and the id must
        // remain stored.
        server.stop();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Gives the failed request time to finish on its thread before idling handles its result.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(order, TorvidorSpUtils.getSharedStringData("ysdkOrder"));
    }

    @Test
    public void lifecycleRegistersTheNetworkReceiverOnceAndRestartsChecks() throws Exception {
        String user = start("torvidor", 1);
        String order = newOrder(user);
        // A delivery saved as pending before resume; onResume retries it, and /updateOrder marks
        // the order delivered.
        TorvidorSpUtils.setSharedStringData("updateOrderList", order + ",");
        // A second resume must not register a second SingleNetworkReceiver, as the count below
        // checks.
        sdk.onResume(game);
        sdk.onResume(game);
        await(() -> server.order(order).optBoolean("delivered"));
        assertTrue(SingleNetworkReceiver.isRegistered);
        long receivers = shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof SingleNetworkReceiver).count();
        assertEquals(1, receivers);

        TorvidorSpUtils.setSharedStringData("orderList", order + ",");
        int queries = server.received("/queryOrder").size();
        // The connectivity broadcast makes the receiver start a check that queries the saved
        // orderList once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> server.received("/queryOrder").size() == queries + 1);
        assertTrue(CheckOrderTask.getInstance().isInChecking());

        // onPause unregisters the receiver, clears its flag and stops the check.
        sdk.onPause(game);
        assertFalse(SingleNetworkReceiver.isRegistered);
        assertFalse(CheckOrderTask.getInstance().isInChecking());
        assertNull(shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof SingleNetworkReceiver).findAny().orElse(null));
    }
}

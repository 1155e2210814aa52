/*
 * Tests the proxy's jobs that post to the test server directly: init, device info, role reports,
 * payment choice, third-party login and pay, generic form posts and logout. Each test calls init
 * first. registerUser supplies a real UID and token as the user JSON those calls expect. The
 * CopyOnWriteArrayLists collect callbacks arriving from other threads while await polls them. ROLE
 * and ORDER are the game-side JSON inputs.
 */
package com.welvilin.sdk.newapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.talvadex.sdk.callback.RequestCallBack;
import com.talvadex.sdk.callback.ThirdLoginCallback;
import com.talvadex.sdk.callback.ThirdPayCallback;
import com.welvilin.sdk.newapi.bean.CommonLoginResponse;
import com.welvilin.sdk.newapi.bean.RegisterBean;
import com.welvilin.sdk.newapi.utils.TorvidorSpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** The jobs that talk to the server straight from the proxy. */
public class HostJobsTest extends SdkTestBase {

    /**
     * Role in the game's field names; the roleLogin body renames gameRoleID and gameRoleName to
     * roleID and roleName.
     */
    private static final String ROLE = "{\"serverID\":\"s1\",\"serverName\":\"一区\",\"gameRoleName\":\"hero\","
            + "\"gameRoleID\":\"r1\",\"gameRoleLevel\":\"10\"}";
    /**
     * Order template whose %s fills tcPayOrderId: an empty value leads to a generated id, and
     * "T-1" passes through as payOrderID.
     */
    private static final String ORDER = "{\"goodsName\":\"Gem\",\"count\":10,\"amount\":6,\"cpDate\":\"cp-1\","
            + "\"tcPayOrderId\":\"%s\"}";

    /** Registers a player through the host's generic post and returns the user JSON. */
    private String registerUser() throws Exception {
        List<Object> replies = new CopyOnWriteArrayList<>();
        sdk.postFormData("/register", new RegisterBean("player01", "secret1"), CommonLoginResponse.class,
                new RequestCallBack() {
                    public void successCallBack(Object response) {
                        // Records a marker string instead of the reply when the callback runs off
                        // the main thread, so the cast below fails and the test catches the wrong
                        // thread.
                        replies.add(Looper.myLooper() == Looper.getMainLooper() ? response : "off the main thread");
                    }

                    public void failedCallBack(String errorMsg) {
                        replies.add(errorMsg);
                    }
                });
        await(() -> !replies.isEmpty());
        CommonLoginResponse reply = (CommonLoginResponse) replies.get(0);
        assertEquals("success", reply.getResult());
        assertEquals("player01", reply.getAccount());
        // Builds the UID and token JSON that submitRoleInfo and thirdPay take as the user
        // argument.
        return new JSONObject().put("UID", reply.getUserID()).put("token", reply.getToken()).toString();
    }

    @Test
    public void initPublishesEventStoresTimesAndRefreshesWebDataOnce() throws Exception {
        listen(0);
        init("torvidor", 0, "1");
        // The first init publishes one code 0 event and stores the same time as both install time
        // and last-open time.
        assertEquals(1, events(0).size());
        String installTime = TorvidorSpUtils.getSharedStringData("installTime");
        assertFalse(installTime.isEmpty());
        assertEquals(installTime, TorvidorSpUtils.getSharedStringData("lastOpenTime"));
        // The pay page is fetched in the background and cached under its file name; the test waits
        // for that cache.
        await(() -> !TorvidorSpUtils.getSharedStringData("androidPay.html").isEmpty());
        assertEquals(1, server.received("/web/androidPay.html").size());

        TorvidorSpUtils.setSharedStringData("installTime", "2020-01-01 00:00:00");
        TorvidorSpUtils.setSharedStringData("lastOpenTime", "2020-01-01 00:00:00");
        // A second init keeps installTime, moves lastOpenTime, and fetches the update data again.
        init("torvidor", 0, "1");
        assertEquals("2020-01-01 00:00:00", TorvidorSpUtils.getSharedStringData("installTime"));
        assertFalse("2020-01-01 00:00:00".equals(TorvidorSpUtils.getSharedStringData("lastOpenTime")));
        await(() -> server.received("/update/androidData.json").size() == 2);
        // The pause gives an unwanted second page fetch time to arrive before the count of 1 is
        // checked.
        Thread.sleep(300);
        assertEquals(1, server.received("/web/androidPay.html").size());
        assertEquals(2, events(0).size());
    }

    @Test
    public void deviceInfoIsPostedWithPhoneStateOrAskedFor() throws Exception {
        // Without READ_PHONE_STATE, init starts PermissionRequestActivity with scene 0 and posts
        // no device info yet.
        init("torvidor", 0, "0");
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(0, ask.getIntExtra("scene", -1));
        assertTrue(server.received("/firstAccess").isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        // Grant result 0 is PERMISSION_GRANTED; the activity then finishes and the firstAccess
        // post goes out.
        activity.onRequestPermissionsResult(100, ask.getStringArrayExtra("permissions"), new int[]{0});
        assertTrue(activity.isFinishing());
        await(() -> server.received("/firstAccess").size() == 1);
        // Clears started intents so the check below sees only what the second init starts.
        shadowOf(app).clearNextStartedActivities();

        // With the permission already held, init posts straight away and asks for nothing.
        init("torvidor", 0, "0");
        assertNull(shadowOf(app).getNextStartedActivity());
        await(() -> server.received("/firstAccess").size() == 2);
        JSONObject posted = server.received("/firstAccess").get(1);
        // The body holds device info with an android_2 sdkVersion, the access key and a non-empty
        // package list.
        assertEquals("android", posted.getJSONObject("deviceInfo").getString("os"));
        assertTrue(posted.getJSONObject("deviceInfo").getJSONObject("android_2").has("sdkVersion"));
        assertEquals("test-key", posted.getString("key"));
        assertTrue(posted.getJSONArray("packageInfo").length() > 0);
    }

    @Test
    public void roleIsReportedAndResentAMinuteAfterAFailure() throws Exception {
        init("torvidor", 0, "0");
        String user = registerUser();
        // The report uses the user's UID as userID and nests the role as a JSON string.
        sdk.submitRoleInfo(app, user, ROLE, 1);
        await(() -> server.received("/roleLogin").size() == 1);
        JSONObject role = server.received("/roleLogin").get(0);
        assertEquals(new JSONObject(user).getString("UID"), role.getString("userID"));
        JSONObject nested = new JSONObject(role.getString("roleInfo"));
        assertEquals("r1", nested.getString("roleID"));
        assertEquals("hero", nested.getString("roleName"));

        // An unknown UID makes the report fail, which schedules one resend on the main looper.
        sdk.submitRoleInfo(app, "{\"UID\":\"nobody\"}", ROLE, 2);
        await(() -> server.received("/roleLogin").size() == 2);
        awaitDelayedTask();
        // After 59 s of looper time nothing is resent; 2 s more cross the one-minute mark, and the
        // third post arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Thread.sleep(300);
        assertEquals(2, server.received("/roleLogin").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> server.received("/roleLogin").size() == 3);
    }

    @Test
    public void thirdPayFollowsTheServersChoiceAndToastsAFailure() throws Exception {
        init("torvidor", 0, "0");
        String user = registerUser();
        List<String> calls = new CopyOnWriteArrayList<>();
        ThirdPayCallback callback = new ThirdPayCallback() {
            public void thirdPay(String orderId) {
                calls.add("third " + orderId);
            }

            public void torvidorPay() {
                calls.add("torvidor");
            }
        };
        // With the server's default answer, the callback takes the SDK's own payment branch with
        // no order id.
        sdk.thirdPay(String.format(ORDER, ""), ROLE, user, callback);
        await(() -> calls.size() == 1);
        assertEquals("torvidor", calls.get(0));

        // When the server chooses third pay, the callback gets a generated id of 14 digits, an
        // underscore and more digits.
        server.thirdPay = true;
        sdk.thirdPay(String.format(ORDER, ""), ROLE, user, callback);
        await(() -> calls.size() == 2);
        assertTrue(calls.get(1).matches("third \\d{14}_\\d+"));
        // substring(6) drops the "third " prefix; the stored order shows amount 6 sent as fee.
        JSONObject order = server.order(calls.get(1).substring(6));
        assertEquals("6", order.getString("fee"));
        assertEquals("cp-1", order.getString("cpDate"));

        // With the server down, a toast reports the failure and neither callback method runs.
        server.stop();
        sdk.thirdPay(String.format(ORDER, ""), ROLE, user, callback);
        await(() -> "获取订单失败，请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, calls.size());
    }

    /**
     * Reply type for the callback form of thirdPlatformLogin; its fields are filled from reply
     * keys of the same names.
     */
    public static class ThirdReply {
        String result;
        String userID;
    }

    @Test
    public void thirdPartyLoginReportsByEventsAndByCallback() throws Exception {
        listen(1, 2);
        init("torvidor", 0, "0");
        // Without a callback, success is published as a code 1 user JSON and failure as code 2
        // with the server's message.
        sdk.thirdPlatformLogin("/thirdLogin", Collections.singletonMap("openId", "o1"));
        await(() -> events(1).size() == 1);
        JSONObject user = new JSONObject((String) events(1).get(0)[0]);
        assertFalse(user.getString("UID").isEmpty());
        assertFalse(user.getString("token").isEmpty());
        sdk.thirdPlatformLogin("/thirdLogin", Collections.emptyMap());
        await(() -> events(2).size() == 1);
        assertEquals("缺少openId", events(2).get(0)[0]);

        List<Object> replies = new CopyOnWriteArrayList<>();
        ThirdLoginCallback callback = new ThirdLoginCallback() {
            public void loginSuccess(Object response) {
                replies.add(response);
            }

            public void loginFailed(String errorMsg) {
                replies.add(errorMsg);
            }
        };
        sdk.thirdPlatformLogin("/thirdLogin", Collections.singletonMap("openId", "o1"), ThirdReply.class, callback);
        await(() -> replies.size() == 1);
        ThirdReply reply = (ThirdReply) replies.get(0);
        assertEquals("success", reply.result);
        assertEquals(user.getString("UID"), reply.userID);
        // An unknown path gives "response unsuccessful", told apart from a reply that cannot be
        // parsed.
        sdk.thirdPlatformLogin("/missing", Collections.emptyMap(), ThirdReply.class, callback);
        await(() -> replies.size() == 2);
        assertEquals("response unsuccessful", replies.get(1));
    }

    @Test
    public void thirdPartyPayAndGenericPostReachTheServer() throws Exception {
        init("torvidor", 0, "0");
        String user = registerUser();
        // The order's goodsName and count become payInfo "Gemx10", the extra map is nested under
        // thirdPay, and the base URL is sent too.
        sdk.thirdPlatformPay("/thirdPay", String.format(ORDER, "T-1"), ROLE, user,
                Collections.singletonMap("channelOrder", "c-9"));
        await(() -> server.received("/thirdPay").size() == 1);
        JSONObject pay = server.received("/thirdPay").get(0);
        assertEquals("T-1", pay.getString("payOrderID"));
        assertEquals("c-9", pay.getJSONObject("thirdPay").getString("channelOrder"));
        assertEquals("Gemx10", pay.getString("payInfo"));
        assertEquals(server.baseUrl(), pay.getString("baseUrl"));

        List<String> bodies = new CopyOnWriteArrayList<>();
        // With a plain OkHttp Callback the raw body is handed back, and the map's entries arrive
        // as top-level fields.
        sdk.postFormData("/firstAccess", Collections.singletonMap("note", "hi"), new Callback() {
            public void onFailure(Call call, IOException e) {
                bodies.add("failure");
            }

            public void onResponse(Call call, Response response) throws IOException {
                bodies.add(response.body().string());
            }
        });
        await(() -> bodies.size() == 1);
        assertEquals("success", new JSONObject(bodies.get(0)).getString("result"));
        assertEquals("hi", server.received("/firstAccess").get(0).getString("note"));

        List<Object> replies = new CopyOnWriteArrayList<>();
        // A successful reply that cannot be read as Integer ends in "response exception".
        sdk.postFormData("/register", new RegisterBean("player02", "secret2"), Integer.class, new RequestCallBack() {
            public void successCallBack(Object response) {
                replies.add(response);
            }

            public void failedCallBack(String errorMsg) {
                replies.add(errorMsg);
            }
        });
        await(() -> replies.size() == 1);
        assertEquals("response exception", replies.get(0));
    }

    @Test
    public void logoutPublishesEventAndDropsPendingWork() throws Exception {
        listen(3);
        init("torvidor", 0, "0");
        // A failed report leaves a resend pending, which logout must drop.
        sdk.submitRoleInfo(app, "{\"UID\":\"nobody\"}", ROLE, 0);
        await(() -> server.received("/roleLogin").size() == 1);
        awaitDelayedTask();
        // logout publishes code 3 at once, without waiting, and 2 minutes of looper time then
        // produce no resend.
        sdk.logout(app, "");
        assertEquals(1, events(3).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Thread.sleep(300);
        assertEquals(1, server.received("/roleLogin").size());
    }
}

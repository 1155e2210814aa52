/*
 * Sets up each test with a fresh local PlatformServer and an ISdk proxy, and tears both down
 * afterwards. startHost resets the plug-in's static singletons, flags and params before anything
 * else runs, and stopHost clears request state, stops a running order check and closes the server.
 * Tests pass the server's address to the plug-in through init and params. They subscribe to event
 * ids with listen before the events they expect are published, then read them back with events.
 * await drives the main looper while background work completes.
 */
package com.welvilin.sdk.newapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.talvadex.sdk.ISdk;
import com.talvadex.sdk.event.EventPublisher;
import com.welvilin.sdk.newapi.data.AccountManager;
import com.welvilin.sdk.newapi.floatmenu.TcFloatWebCclient;
import com.welvilin.sdk.newapi.floatmenu.TorvidorFloatView;
import com.welvilin.sdk.newapi.single.SingleNetworkReceiver;
import com.welvilin.sdk.newapi.task.CheckOrderTask;
import com.welvilin.sdk.newapi.task.UpdateOrderTask;
import com.welvilin.sdk.newapi.utils.RequestUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.PlatformServer;

/**
 * Runs the plug-in the way the host does: a Proxy of ISdk handled by SdkDelegate, against the
 * platform server stand-in. The plug-in keeps its state in statics, which outlive a test here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected PlatformServer server;
    protected ISdk sdk;
    /**
     * Each entry is {event id, argument array}. Listeners may add from any thread, so every read
     * and write locks on the list.
     */
    protected final List<Object[]> events = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the server and proxy are created, so nothing the plug-in builds afterwards
        // can pick up an earlier test's singletons, flags or params.
        resetStatics();
        // Port 0 lets the system choose a free port; baseUrl reads the chosen port back.
        server = new PlatformServer(0);
        // Every ISdk call on sdk reaches the SdkDelegate's invoke. The delegate is built with null
        // as its first argument and the test Application.
        sdk = (ISdk) Proxy.newProxyInstance(ISdk.class.getClassLoader(), new Class[]{ISdk.class},
                new SdkDelegate(null, app));
    }

    @After
    public void stopHost() {
        RequestUtils.clean();
        if (CheckOrderTask.getInstance().isInChecking()) {
            CheckOrderTask.getInstance().stopCheck();
        }
        server.stop();
    }

    /**
     * Private singleton fields are cleared by reflection; the other fields are written directly
     * because they are visible here.
     */
    private static void resetStatics() throws Exception {
        setStatic(AccountManager.class, "instance", null);
        setStatic(CheckOrderTask.class, "task", null);
        setStatic(UpdateOrderTask.class, "instance", null);
        SingleNetworkReceiver.isRegistered = false;
        TorvidorFloatView.mHandler = null;
        TcFloatWebCclient.mUploadMessage = null;
        TcFloatWebCclient.sUploadMessageAboveL = null;
        TcFloatWebCclient.isInSelectImage = false;
        GlobalVariable.sdkPluginParams = null;
        SdkProxy.activityToken = null;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows the write to a private field. A null receiver works only for a
        // static field; an instance field throws NullPointerException, and an unknown name throws
        // NoSuchFieldException.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Records every event published under the given ids. */
    protected void listen(int... ids) {
        for (int id : ids) {
            // Each call adds a separate listener, so calling listen twice with the same id records
            // every event under that id twice.
            EventPublisher.instance().register(id, (eventId, args) -> {
                synchronized (events) {
                    events.add(new Object[]{eventId, args});
                }
            });
        }
    }

    /**
     * Returns the argument arrays, not the ids, in the order they were recorded. For example,
     * after a login success published with the user JSON on id 1, events(1).get(0)[0] is that
     * JSON.
     */
    protected List<Object[]> events(int id) {
        List<Object[]> found = new ArrayList<>();
        synchronized (events) {
            for (Object[] event : events) {
                if ((int) event[0] == id) {
                    found.add((Object[]) event[1]);
                }
            }
        }
        return found;
    }

    /** The params JSON that the host hands to initApplication, pointing at the stand-in. */
    protected String params(String platformName, int gameType, String iconSwitch) throws Exception {
        // baseUrl is the one value that ties the plug-in to this test's server. isLandscape is
        // always false; platformName, gameType and iconSwitch come from the caller.
        return new JSONObject().put("baseUrl", server.baseUrl()).put("key", "test-key")
                .put("platformID", "p1").put("channelID", "c1").put("versionID", "SDK1.0.0")
                .put("distributorID", "d1").put("platformName", platformName).put("dBName", "torvidor")
                .put("gameType", gameType).put("iconSwitch", iconSwitch).put("isLandscape", false).toString();
    }

    protected void init(String platformName, int gameType, String iconSwitch) throws Exception {
        sdk.initApplication(app, params(platformName, gameType, iconSwitch));
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, for at most 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // The 10 s limit is wall-clock time. Each round advances the looper's own clock by 20 ms,
        // so delayed main-thread tasks come due at about real pace, and the sleep lets background
        // threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after idling, so callbacks already posted to the main thread have run. A
            // condition that is true at once still costs one 20 ms round.
            if (condition.call()) {
                return;
            }
            // Fails the test on the first round that ends after the deadline with the condition
            // still false.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for a delayed task on the main looper, such as a scheduled resend. */
    protected static void awaitDelayedTask() throws Exception {
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }

    /** Starts the activity that the plug-in asked the host to start. */
    protected static <T extends Activity> T startNext(Class<T> type, Activity from) {
        // Robolectric removes the intent it returns here, so each started activity can be built
        // only once. With nothing started, the intent is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

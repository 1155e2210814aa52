import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talvadex.sdk.ISdk;
import com.talvadex.sdk.event.EventPublisher;
import com.welvilin.sdk.newapi.RouteActivity;
import com.welvilin.sdk.newapi.SdkDelegate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import stub.server.PlatformServer;

/**
 * Does the host's part and no more: loads the plug-in through an ISdk proxy with SdkDelegate,
 * starts it against the platform server stand-in, and opens the login screen.
 * Run: mvn -q test -Dtest=HostShellExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostShellExample {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(0);
        Application application = RuntimeEnvironment.getApplication();
        for (int id = 0; id <= 6; id++) {
            EventPublisher.instance().register(id, (eventId, args) ->
                    System.out.println("event " + eventId + " " + Arrays.toString(args)));
        }
        ISdk sdk = (ISdk) Proxy.newProxyInstance(ISdk.class.getClassLoader(), new Class[]{ISdk.class},
                new SdkDelegate(null, application));

        String params = new JSONObject().put("baseUrl", server.baseUrl()).put("key", "demo-key")
                .put("platformID", "p1").put("channelID", "c1").put("versionID", "SDK1.0.0")
                .put("platformName", "torvidor").put("dBName", "torvidor").put("gameType", 0)
                .put("iconSwitch", "1").toString();
        sdk.initApplication(application, params);
        printStarted(shadowOf(application).getNextStartedActivity());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(game);
        sdk.onResume(game);
        sdk.login(game, "");
        Intent intent = shadowOf(game).getNextStartedActivity();
        printStarted(intent);
        RouteActivity screen = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        System.out.println("screen shows " + screen.getSupportFragmentManager()
                .findFragmentById(com.welvilin.sdk.newapi.R.id.tc_proxy_activity_flyt_content).getClass().getSimpleName());

        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
    }

    private static void printStarted(Intent intent) {
        if (intent != null) {
            System.out.println("plug-in opens " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        }
    }
}

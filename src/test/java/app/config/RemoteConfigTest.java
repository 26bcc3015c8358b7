/*
 * Tests UpdateManager's config download against a local MockWebServer. Each test queues one
 * response, calls downloadIfConnected and pumps the main looper until the result listener reports
 * success or failure. The assertions then read what was stored in the remote_config preferences
 * and the broadcasts sent with the PROCESS_RESPONSE action.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * The action of the one broadcast that carries a handled download's status and update_app
     * values.
     */
    private static final String ACTION = "com.photo.frame.PROCESS_RESPONSE";
    private final MockWebServer server = new MockWebServer();
    private Application app;
    /**
     * The counts are atomic so that a callback run on any thread is seen by the test thread.
     */
    private final AtomicInteger successes = new AtomicInteger(), failures = new AtomicInteger();
    private UpdateManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        manager = new UpdateManager();
        manager.setResultListener(new UpdateManager.ResultListener() {
            public void onSuccess(JSONArray resultList) { successes.incrementAndGet(); }
            public void onFailure() { failures.incrementAndGet(); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void download() throws InterruptedException {
        // Points the manager at the mock server's /config.json, so no real network is used.
        manager.downloadIfConnected(app, server.url("/config.json").toString(), 10, true);
        // Up to 100 rounds of a looper idle plus a 50 ms sleep, about five seconds, stopping as
        // soon as either callback has run; a manager that never calls back leaves both counts at
        // 0, and the assertions then fail.
        for (int i = 0; i < 100 && successes.get() + failures.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void packageAndCommonSectionsAreStoredAndOneResponseIsSent() throws Exception {
        String pkg = app.getPackageName();
        // A common section followed by one keyed by this app's package name. Where both set a
        // field, the package value is expected (version 12, pkg-in, the fb and al list, interval
        // 30), and fields found only in common, such as nation_allow and the reward list, are
        // stored from there.
        server.enqueue(new MockResponse().setBody("[{\"common\":{\"status\":1,\"version_code\":11,"
                + "\"ads_list\":[\"am\"],\"ads_reward_list\":[\"al\",\"sa\"],\"nation_allow\":[\"VN\"],"
                + "\"hide_my_ad\":false,\"interval\":40,\"am_in\":\"common-in\",\"is_redirect\":false}},"
                + "{\"" + pkg + "\":{\"status\":1,\"version_code\":12,\"app_update\":{\"app_name\":\"New\","
                + "\"package\":\"new.pkg\",\"version_name\":\"2.0\",\"description\":\"Better\",\"link\":\"l\"},"
                + "\"ads_list\":[\"fb\",\"al\"],\"am_in\":\"pkg-in\",\"disable_sa\":true,\"hide_my_ad\":true,"
                + "\"interval\":30,\"is_redirect\":true,\"redirect\":{\"package\":\"other.app\",\"appName\":\"Other\"}}}]"));
        download();

        assertEquals(1, successes.get());
        assertEquals(12, SharedPref.getInt(app, SharedPref.KEY_VERSION_CODE));
        assertEquals(1, SharedPref.getInt(app, SharedPref.KEY_APP_UPDATE));
        assertEquals("new.pkg", SharedPref.getString(app, SharedPref.KEY_UPDATE_PACKAGE));
        assertEquals("2.0", SharedPref.getString(app, SharedPref.KEY_UPDATE_VERSION_NAME));
        assertEquals("pkg-in", SharedPref.getString(app, "am_interstitial"));
        assertEquals("[\"fb\",\"al\"]", SharedPref.getString(app, "ads_list"));
        // the package section has no reward list, so the common one is used
        assertEquals("[\"al\",\"sa\"]", SharedPref.getString(app, "ads_reward_list"));
        assertEquals("[\"VN\"]", SharedPref.getString(app, "nation_allow"));
        // No section sets nation_forbid, so it reads back as the empty default.
        assertEquals("", SharedPref.getString(app, "nation_forbid"));
        assertEquals("other.app", SharedPref.getString(app, "redirect_package"));
        android.content.SharedPreferences prefs = app.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
        // Booleans and the long interval are read straight from the file, with defaults that
        // differ from the expected values, so a missing key fails the check.
        assertTrue(prefs.getBoolean("is_redirect", false));
        assertTrue(prefs.getBoolean("hide_my_ad", false));
        assertEquals(30, prefs.getLong("interval", 0));

        List<Intent> sent = broadcasts();
        // A success sends exactly one broadcast, carrying status 1 and update_app 1.
        assertEquals(1, sent.size());
        assertEquals(ACTION, sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("status", 0));
        assertEquals(1, sent.get(0).getIntExtra("update_app", -1));
    }

    @Test
    public void forcedUpdateStopsParsingAtOnce() throws Exception {
        // A common status of 2 ends parsing before the package section is reached, so its am_in x
        // is never stored, and the broadcast carries update_app 2.
        server.enqueue(new MockResponse().setBody("[{\"common\":{\"status\":2,\"version_code\":20}},"
                + "{\"" + app.getPackageName() + "\":{\"status\":1,\"version_code\":20,\"am_in\":\"x\"}}]"));
        download();

        assertEquals(2, SharedPref.getInt(app, SharedPref.KEY_APP_UPDATE));
        assertEquals("", SharedPref.getString(app, "am_interstitial"));
        assertEquals(2, broadcasts().get(0).getIntExtra("update_app", -1));
    }

    @Test
    public void failedDownloadSendsTheFailureResponse() throws Exception {
        // An HTTP 500 counts as a failed download: one failure callback and one broadcast with
        // status 2 and update_app 0.
        server.enqueue(new MockResponse().setResponseCode(500));
        download();

        assertEquals(1, failures.get());
        List<Intent> sent = broadcasts();
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).getIntExtra("status", 0));
        assertEquals(0, sent.get(0).getIntExtra("update_app", -1));
    }

    @Test
    public void withoutNetworkOnlyFailureRuns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the manager must call onFailure without sending a request or a
        // broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        download();

        assertEquals(1, failures.get());
        assertEquals(0, server.getRequestCount());
        assertTrue(broadcasts().isEmpty());
    }
}

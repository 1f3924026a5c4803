/*
 * Drives Bm through its public plug-in calls under Robolectric and checks what reaches the page:
 * answer codes on one Recorder, events on another, started pages, and views added to the host
 * activity's container. Every call goes by reflection with the same three arguments the host
 * passes. AdSdk answers each request synchronously on the main thread, so each event is recorded
 * before call returns and can be asserted right after it.
 */
package com.lt.plugin.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.JsonUtils;
import com.lt.plugin.PluginUtils;
import com.lt.plugin.Recorder;
import com.mob.adsdk.AdSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BmTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final Bm bm = new Bm();
    /**
     * Receives the direct answer to each call; the tests read its codes in call order.
     */
    private final Recorder callback = new Recorder();
    /**
     * Receives the ad events Bm sends after setListener, each a JSON text with tag, event and
     * data, plus the keep-alive flag it was sent with.
     */
    private final Recorder events = new Recorder();
    private ActivityBase activity;

    /**
     * Mirrors the host's start, where the application init is initialized and registered with
     * PluginUtils before any page exists; setListener comes last because it takes the built
     * activity.
     */
    @Before
    public void setUp() {
        bm.initFromApplication(application);
        PluginUtils.setApplicationInit(bm);
        activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        bm.setListener(null, activity, events);
    }

    /**
     * getMethod finds only public methods with exactly this signature, so a renamed or non-public
     * call fails with NoSuchMethodException; anything the call throws arrives wrapped in
     * InvocationTargetException.
     */
    private void call(String method, String json) throws Exception {
        Bm.class.getMethod(method, JSONObject.class, ActivityBase.class, com.lt.plugin.CallbackContext.class)
                .invoke(bm, new JSONObject(json), activity, callback);
    }

    /**
     * Ad events in these tests begin at index 1, so the first event a call sends is read with 1.
     */
    private String event(int index) {
        return events.results.get(index);
    }

    private <T extends Activity> T startedActivity(Class<T> type) {
        // Takes the next intent from Robolectric's queue of started activities; when none was
        // started it is null and getComponent throws.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the page from that same intent and runs it through create, start and resume, so
        // its onCreate sees the extras Bm put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void initUsesSavedAppIdOverResourceOne() throws Exception {
        // setUp's init, with no id saved yet, took the id from the p_bm_appid string.
        assertEquals(application.getString(R.string.p_bm_appid), AdSdk.getInstance().getConfig().getAppId());
        call("config", "{}");
        call("config", "{\"app_id\":\"saved-id\"}");
        assertEquals("[0, 0]", callback.codes.toString());
        // A second Bm stands for the next app start; its init must read back the saved id rather
        // than the resource.
        new Bm().initFromApplication(application);
        assertEquals("saved-id", AdSdk.getInstance().getConfig().getAppId());
    }

    @Test
    public void setUserIdPassesEmptyAsNull() throws Exception {
        call("setUserId", "{\"user_id\":\"u1\"}");
        assertEquals("u1", AdSdk.getInstance().getUserId());
        // AdSdk.setUserId stores whatever it is given, so null here shows that Bm turned the empty
        // string into null.
        call("setUserId", "{\"user_id\":\"\"}");
        assertNull(AdSdk.getInstance().getUserId());
        assertEquals("[0, 0]", callback.codes.toString());
    }

    @Test
    public void rewardVideoAndInterstitialSendTheirEvents() throws Exception {
        call("rewardVideoAd", "{\"unit_id\":\"r1\"}");
        call("interstitialAd", "{\"unit_id\":\"\"}");
        assertEquals("[0, 0]", callback.codes.toString());
        // A non-empty unit id makes AdSdk answer onAdLoad at once, with the unit id as data.
        assertEquals("{\"tag\":\"RewardVideoAd\",\"event\":\"onAdLoad\",\"data\":\"r1\"}", event(1));
        // An empty unit id fails in AdSdk with code 40001, and Bm passes it on as onError.
        assertTrue(event(2), event(2).startsWith("{\"tag\":\"InterstitialAd\",\"event\":\"onError\""));
        // The error event is sent keep-alive, leaving the event channel open for later events.
        assertTrue(events.keepAlive.get(2));
    }

    @Test
    public void bannerIsReusedAndRemoved() throws Exception {
        FrameLayout container = activity.getContentContainer();
        call("bannerAd", "{\"unit_id\":\"b1\",\"top\":50}");
        View host = container.findViewById(222);
        // 50 dp becomes a top margin through the screen density, for example 100 px at density 2.
        assertEquals(JsonUtils.dpToPx(activity, 50), ((FrameLayout.LayoutParams) host.getLayoutParams()).topMargin);
        assertTrue(event(1).contains("\"onAdLoad\""));
        assertTrue(event(2).contains("\"onAdShow\""));
        // A second load with a negative top reuses the same host view and sets its margin to 0, as
        // the next asserts check.
        call("bannerAd", "{\"unit_id\":\"b2\",\"top\":-10}");
        assertSame(host, container.findViewById(222));
        assertEquals(0, ((FrameLayout.LayoutParams) host.getLayoutParams()).topMargin);
        // Removing takes the host view away and sends onAdClose with empty data; a second remove
        // finds no banner and sends nothing.
        call("bannerAd", "{\"remove\":true}");
        assertNull(container.findViewById(222));
        assertEquals("{\"tag\":\"BannerAd\",\"event\":\"onAdClose\",\"data\":\"\"}", events.last());
        int sent = events.results.size();
        call("bannerAd", "{\"remove\":true}");
        assertEquals(sent, events.results.size());
        assertEquals("[0, 0, 0, 0]", callback.codes.toString());
    }

    @Test
    public void feedVideoShowsFragmentAndSendsEvents() throws Exception {
        call("feedVideo", "{\"unit_id\":\"f1\"}");
        FeedVideoActivity page = startedActivity(FeedVideoActivity.class);
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.container));
        // The placeholder fragment starts with the page, and its onStart fires onVideoShow and
        // then onVideoStart, which Bm sends as onShow and onStart.
        assertEquals("{\"tag\":\"FeedVideo\",\"event\":\"onShow\",\"data\":\"f1\"}", event(1));
        assertEquals("{\"tag\":\"FeedVideo\",\"event\":\"onStart\",\"data\":\"f1\"}", event(2));
    }

    @Test
    public void hVideoHasTitleAndThemeAndSendsErrors() throws Exception {
        call("hVideo", "{\"unit_id\":\"\",\"title\":\"Films\",\"theme\":\"dark\"}");
        HVideoActivity page = startedActivity(HVideoActivity.class);
        assertEquals("Films", page.getTitle().toString());
        // The dark theme reaches the page as the k_dark_theme extra, which GeneralActivityBase
        // reads before super.onCreate.
        assertTrue(page.getIntent().getBooleanExtra("k_dark_theme", false));
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.container));
        // AdSdk reports the empty unit id while the fragment is being built, so the error is
        // already recorded when the page is up.
        assertTrue(event(1), event(1).startsWith("{\"tag\":\"HVideo\",\"event\":\"onError\",\"data\":\"code:"));
    }

    @Test
    public void interactiveSendsErrorEvent() throws Exception {
        call("interactive", "{\"unit_id\":\"\"}");
        // The call itself answers 0 even though the load fails; the failure arrives only as an
        // event.
        assertEquals("[0]", callback.codes.toString());
        assertTrue(event(1), event(1).startsWith("{\"tag\":\"Interactive\",\"event\":\"onError\",\"data\":\"id:"));
    }

    @Test
    public void cpaShowsUrl() throws Exception {
        call("cpa", "{\"url\":\"https://example.com/offer\",\"title\":\"Offer\"}");
        CpaActivity page = startedActivity(CpaActivity.class);
        assertEquals("Offer", page.getTitle().toString());
        // The page's WebView is the first child of its container, and Robolectric's shadow records
        // the URL passed to loadUrl.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals("https://example.com/offer", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void splashShowsAdThenEnds() {
        // A Bm that never ran initFromApplication declines the splash and starts no page.
        assertFalse(new Bm().showSplash(activity));
        assertTrue(bm.showSplash(activity));
        SplashActivity splash = startedActivity(SplashActivity.class);
        assertFalse(splash.isFinishing());
        // The paused main looper runs every task due within five seconds, which covers the splash
        // ad's close that AdSdk posts after at most 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adCallsBeforeInitToastAndAnswerOne() throws Exception {
        Bm fresh = new Bm();
        String[] calls = {"rewardVideoAd", "interstitialAd", "bannerAd", "feedVideo", "hVideo", "interactive", "cpa"};
        for (String name : calls) {
            Method method = Bm.class.getMethod(name, JSONObject.class, ActivityBase.class, com.lt.plugin.CallbackContext.class);
            method.invoke(fresh, new JSONObject("{\"unit_id\":\"u\"}"), activity, callback);
        }
        assertEquals("[1, 1, 1, 1, 1, 1, 1]", callback.codes.toString());
        // One toast per call shows that each of the seven calls toasted exactly once, and none
        // started a page.
        assertEquals(calls.length, ShadowToast.shownToastCount());
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}

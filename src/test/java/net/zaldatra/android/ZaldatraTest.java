/*
 * Robolectric tests drive Zaldatra end to end through the inherited host helpers. Each test loads
 * and shows a unit, then compares either the callback lines an Events object records or the
 * tracking records the host's server received against exact lists. Several tests switch
 * auto-reload off right after loading so that a finished show does not add a second
 * onLoadCompleted. Other tests check receiver registration across pause, resume and release, and
 * the debug log switch.
 */
package net.zaldatra.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZaldatraTest extends ZaldatraHost {

    @Test
    public void loadsAndShowsARewardUnit() throws Exception {
        Events events = new Events();
        Zaldatra zaldatra = load("reward", events);
        // With auto-reload off, the finished show leaves the instance not ready, which the last
        // assertion checks; with it on, a fresh onLoadCompleted would follow onAdFinish, as the
        // next test expects.
        zaldatra.setAutoReload(false);
        assertTrue(zaldatra.isReady());
        zaldatra.showAd();
        events.await(4);
        settle();
        assertEquals(asList("onLoadCompleted", "onAdShow", "onRewardVerify coin 10", "onAdFinish"), events.lines);
        assertFalse(zaldatra.isReady());
    }

    @Test
    public void reloadsByItselfAfterAFinish() throws Exception {
        Events events = new Events();
        Zaldatra zaldatra = load("interstitial", events);
        zaldatra.showAd();
        events.await(4);
        // Auto-reload is left at its default here, so onAdFinish is followed by a second
        // onLoadCompleted and isReady is true again.
        assertEquals(asList("onLoadCompleted", "onAdShow", "onAdFinish", "onLoadCompleted"), events.lines);
        assertTrue(zaldatra.isReady());
    }

    @Test
    public void reportsLoadFailures() throws Exception {
        Events offline = new Events();
        // Each failure gets its own Events, so every list must hold exactly one line; loading
        // while offline must give code 600.
        online(false);
        load("interstitial", offline);
        online(true);
        Events noFill = new Events();
        // The nofill unit lists an applovin network with empty credentials and a network with an
        // unknown key; since neither fills, the load ends with 601.
        unit("nofill", "{\"adType\":\"interstitial\",\"networks\":[{\"id\":1,\"key\":\"applovin\",\"credentials\":{}},"
                + "{\"id\":2,\"key\":\"unknown\",\"credentials\":{}}]}");
        load("nofill", noFill);
        Events unknown = new Events();
        load("nosuchunit", unknown);
        Events gone = new Events();
        Zaldatra zaldatra = zaldatra("reward", gone);
        // Clearing the weak activity reference before loadAd makes the load fail with 602;
        // restoring it afterward leaves the instance usable with the activity again.
        ReflectionHelpers.setField(zaldatra, "mActivityReference", new WeakReference<>(null));
        zaldatra.loadAd();
        ReflectionHelpers.setField(zaldatra, "mActivityReference", new WeakReference<>(activity));
        assertEquals(asList("onLoadFailed 600 Network error."), offline.lines);
        assertEquals(asList("onLoadFailed 601 No fill from ad server."), noFill.lines);
        assertEquals(asList("onLoadFailed 404 Unknown unit: nosuchunit"), unknown.lines);
        assertEquals(asList("onLoadFailed 602 Activity is null."), gone.lines);
    }

    @Test
    public void triesNetworksInOrderUntilOneFills() throws Exception {
        // Network 7 has empty nend credentials and does not fill, while network 8 has a spot id
        // and key and fills, so network 9 is never reached.
        unit("fallback", "{\"adType\":\"interstitial\",\"networks\":[{\"id\":7,\"key\":\"nend\",\"credentials\":{}},"
                + "{\"id\":8,\"key\":\"nend\",\"credentials\":{\"spotId\":1,\"apiKey\":\"k\"}},"
                + "{\"id\":9,\"key\":\"tapjoy\",\"credentials\":{\"sdkKey\":\"k\",\"placementName\":\"p\"}}]}");
        Events events = new Events();
        Zaldatra zaldatra = load("fallback", events);
        zaldatra.setAutoReload(false);
        zaldatra.showAd();
        await(() -> server.tracking().size() == 3);
        // Every one of the three records must name network 8, the one that filled, not the failed
        // network 7 before it.
        for (Map<String, String> tracking : server.tracking()) assertEquals("8", tracking.get("network_id"));
    }

    @Test
    public void refusesASecondLoadWhileLoading() throws Exception {
        Events events = new Events();
        Zaldatra zaldatra = zaldatra("interstitial", events);
        // Clearing the log first makes the refusal message the first entry for the tag, which the
        // last assertion reads at index 0.
        ShadowLog.clear();
        zaldatra.loadAd();
        // The second call comes while the first load is still running; it is refused with a log
        // line rather than a callback, so only one onLoadCompleted is recorded.
        zaldatra.loadAd();
        events.await(1);
        settle();
        assertEquals(asList("onLoadCompleted"), events.lines);
        assertTrue(ShadowLog.getLogsForTag("zaldatra-Log").get(0).msg.endsWith("Now loading."));
    }

    @Test
    public void showFailsWhenNothingIsLoaded() {
        Events events = new Events();
        // No load was started, so showAd reports onShowFailed right away; the list is checked with
        // no wait.
        zaldatra("interstitial", events).showAd();
        assertEquals(asList("onShowFailed"), events.lines);
    }

    @Test
    public void tracksRequestStartAndCompletedViewWithTheUserId() throws Exception {
        Events events = new Events();
        Zaldatra zaldatra = zaldatra("interstitial", events);
        zaldatra.setUserId("user-7");
        zaldatra.setAutoReload(false);
        zaldatra.loadAd();
        events.await(1);
        zaldatra.showAd();
        await(() -> server.tracking().size() == 3);
        List<String> types = new ArrayList<>();
        for (Map<String, String> tracking : server.tracking()) {
            types.add(tracking.get("type"));
            assertEquals("interstitial", tracking.get("unit_id"));
            assertEquals("100", tracking.get("network_id"));
            assertEquals("user-7", tracking.get("user_id"));
            // Every record shares the transaction id of the first, tying all three records of this
            // load and show together.
            assertEquals(server.tracking().get(0).get("transaction_id"), tracking.get("transaction_id"));
        }
        // Sorting makes the check independent of arrival order; it only demands one record each of
        // types 1, 2 and 3.
        Collections.sort(types);
        assertEquals(asList("1", "2", "3"), types);
        // 36 characters is the text form of a UUID: 32 hex digits plus 4 hyphens.
        assertEquals(36, server.tracking().get(0).get("transaction_id").length());
    }

    @Test
    public void keepsTrackingWhileOfflineAndSendsItWhenTheConnectionReturns() throws Exception {
        Events events = new Events();
        Zaldatra zaldatra = load("reward", events);
        zaldatra.setAutoReload(false);
        online(false);
        zaldatra.showAd();
        events.await(4);
        settle();
        // The show has completed, yet no record has reached the server while offline; the three
        // records must be kept and sent once the connection returns.
        assertEquals(0, server.tracking().size());
        online(true);
        await(() -> server.tracking().size() == 3);
    }

    /**
     * Counts only registered receivers of type ZaldatraNetworkReceiver and ignores any other
     * receivers the application holds.
     */
    private static int receivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof ZaldatraNetworkReceiver) count++;
        }
        return count;
    }

    @Test
    public void registersTheReceiverOnResumeAndReleasesWithTheLastInstance() throws Exception {
        Zaldatra first = Zaldatra.initWithId("interstitial", activity);
        Zaldatra second = Zaldatra.initWithId("reward", activity);
        // Two live instances share one receiver, so the count is 1, not 2.
        assertEquals(1, receivers());
        // Pausing through either instance unregisters the shared receiver, and resuming registers
        // it again.
        first.pause(activity);
        assertEquals(0, receivers());
        first.resume(activity);
        assertEquals(1, receivers());
        first.release();
        // After release, initWithId for the same unit yields a new object, so release drops the
        // old instance.
        assertNotSame(first, Zaldatra.initWithId("interstitial", activity));
        Zaldatra.initWithId("interstitial", activity).release();
        // The reward instance is still alive, so the receiver stays; only releasing it brings the
        // count to zero.
        assertEquals(1, receivers());
        second.release();
        assertEquals(0, receivers());
        // A load after every instance was released still completes, so releasing the last instance
        // does not block later ones.
        Events events = new Events();
        load("interstitial", events);
        assertEquals(asList("onLoadCompleted"), events.lines);
    }

    @Test
    public void setDebuggableFalseSilencesDebugLines() {
        ShadowLog.clear();
        // Debug lines are dropped while debuggable is false, but the warning is still logged;
        // turning it back on restores debug output, giving exactly two entries.
        Zaldatra.setDebuggable(false);
        Vlog.d("hidden");
        Vlog.w("shown");
        Zaldatra.setDebuggable(true);
        Vlog.d("shown again");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("zaldatra-Log");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertTrue(logs.get(1).msg.endsWith("shown again"));
    }
}

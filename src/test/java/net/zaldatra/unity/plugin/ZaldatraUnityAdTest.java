/*
 * Tests the Unity bridge ZaldatraUnityAd through an inline listener that records each callback as
 * a line. The expected lists show how the bridge renames events: onAdShow becomes
 * onVideoDisplayed, onAdFinish becomes onVideoCompleted and the reward comes as onRewardCompleted.
 * Each test ends by releasing the Zaldatra instance for its unit.
 */
package net.zaldatra.unity.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zaldatra.android.Zaldatra;
import net.zaldatra.android.ZaldatraHost;
import net.zaldatra.android.ZaldatraTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaldatraUnityAdTest extends ZaldatraHost {
    /**
     * Synchronized so the test thread can poll its size while callbacks add to it.
     */
    private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each callback appends its name and arguments, so a test checks the whole sequence in one
     * comparison.
     */
    private final ZaldatraUnityAdListener unity = new ZaldatraUnityAdListener() {
        public void onLoadCompleted() { lines.add("onLoadCompleted"); }
        public void onLoadFailed(int errorCode, String message) { lines.add("onLoadFailed " + errorCode + " " + message); }
        public void onVideoDisplayed() { lines.add("onVideoDisplayed"); }
        public void onVideoCompleted() { lines.add("onVideoCompleted"); }
        public void onShowFailed() { lines.add("onShowFailed"); }
        public void onRewardCompleted(String currencyName, int currencyAmount) {
            lines.add("onRewardCompleted " + currencyName + " " + currencyAmount);
        }
    };

    @Test
    public void loadsAndShowsAsUnityCallsIt() throws Exception {
        ZaldatraUnityAd ad = new ZaldatraUnityAd("reward", activity, unity);
        ad.setAutoReload(false);
        ad.setUserId("player-1");
        ad.loadZaldatraAd();
        await(() -> lines.size() == 1);
        assertTrue(ad.isReady());
        ad.showZaldatraAd(activity);
        // Waits for both the four callbacks and the three tracking records before checking either.
        await(() -> lines.size() == 4 && server.tracking().size() == 3);
        assertEquals(asList("onLoadCompleted", "onVideoDisplayed", "onRewardCompleted coin 10", "onVideoCompleted"), lines);
        // The user id set on the bridge reaches the tracking records.
        assertEquals("player-1", server.tracking().get(0).get("user_id"));
        ad.release(activity);
        Zaldatra.initWithId("reward", activity).release();
    }

    @Test
    public void reportsAnUnknownPlacementAndOpensTheTestScreen() throws Exception {
        ZaldatraUnityAd ad = new ZaldatraUnityAd("nosuchplacement", activity, unity);
        ad.loadZaldatraAd();
        await(() -> lines.size() == 1);
        // The bridge passes the 404 code and message through unchanged.
        assertEquals(asList("onLoadFailed 404 Unknown unit: nosuchplacement"), lines);
        ad.testMode(activity);
        // The test screen is started only after the main looper runs the queued work, even for a
        // placement the server does not know.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZaldatraTestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Zaldatra.initWithId("nosuchplacement", activity).release();
    }
}

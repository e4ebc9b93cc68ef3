/*
 * Shows that the maio dispatcher leaves the loaded unit's listener alone for events that do not
 * belong to its show. A failure and a close for another zone and an extra finish call are sent,
 * and the unit must still record exactly load, show, reward and finish.
 */
package net.zaldatra.android.maio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import jp.maio.sdk.android.FailNotificationReason;

import net.zaldatra.android.Zaldatra;
import net.zaldatra.android.ZaldatraHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaioListenerDispatcherTest extends ZaldatraHost {

    @Test
    public void leavesEventsOfAnotherZoneAndSkippedViewsAlone() throws Exception {
        Events events = new Events();
        Zaldatra zaldatra = load("maio_reward", events);
        zaldatra.setAutoReload(false);
        zaldatra.showAd();
        MaioListenerDispatcher dispatcher = MaioListenerDispatcher.getInstance();
        // If any of these calls reached the unit's listener, an extra or early line would break
        // the exact list below.
        dispatcher.onFailed(FailNotificationReason.VIDEO, "another-zone");
        dispatcher.onClosedAd("another-zone");
        dispatcher.onFinishedAd(3, true, 30, "sample-maio-media");
        events.await(4);
        settle();
        assertEquals(asList("onLoadCompleted", "onAdShow", "onRewardVerify coin 10", "onAdFinish"), events.lines);
    }
}

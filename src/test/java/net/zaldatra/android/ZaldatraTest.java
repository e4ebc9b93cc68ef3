package net.zaldatra.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaldatraTest extends ZaldatraHost {

    @Test
    public void loadsAndShowsARewardUnit() throws Exception {
        Events events = new Events();
        Zaldatra zaldatra = load("reward", events);
        zaldatra.setAutoReload(false);
        assertEquals(asList("onLoadCompleted"), events.lines);
        zaldatra.showAd();
        events.await(4);
        assertEquals(asList("onLoadCompleted", "onAdShow", "onRewardVerify coin 10", "onAdFinish"), events.lines);
    }
}

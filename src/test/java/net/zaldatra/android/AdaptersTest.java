package net.zaldatra.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest extends ZaldatraHost {
    private static final String FAILED = "onLoadFailed 601 No fill from ad server.";

    private Zaldatra loadAndShow(String unitId, Events events, int count) throws Exception {
        Zaldatra zaldatra = load(unitId, events);
        zaldatra.setAutoReload(false);
        zaldatra.showAd();
        events.await(count);
        return zaldatra;
    }

    /** Both sample units of the network load and show; credentials without a key fail its load. */
    private void playsBothUnitsAndFailsWithoutAKey(String network) throws Exception {
        Events interstitial = new Events();
        loadAndShow(network + "_interstitial", interstitial, 3);
        Events reward = new Events();
        loadAndShow(network + "_reward", reward, 4);
        unit(network + "_nokey", "{\"adType\":\"reward\",\"networks\":[{\"id\":1,\"key\":\"" + network
                + "\",\"credentials\":{}}]}");
        Events noKey = new Events();
        load(network + "_nokey", noKey);
        assertEquals(asList("onLoadCompleted", "onAdShow", "onAdFinish"), interstitial.lines);
        assertEquals(asList("onLoadCompleted", "onAdShow", "onRewardVerify coin 10", "onAdFinish"), reward.lines);
        assertEquals(asList(FAILED), noKey.lines);
    }

    @Test
    public void appLovin() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("applovin");
    }

    @Test
    public void chartboost() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("chartboost");
    }

    @Test
    public void inMobi() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("inmobi");
    }

    @Test
    public void maio() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("maio");
    }

    @Test
    public void nend() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("nend");
    }

    @Test
    public void tapjoy() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("tapjoy");
    }

    @Test
    public void unityAds() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("unityads");
    }

    @Test
    public void vungle() throws Exception {
        playsBothUnitsAndFailsWithoutAKey("vungle");
    }

    /** Two adapters of one network are loaded; the SDK's shared events reach the one that shows. */
    private void routesEventsToTheShowingAdapter(String network) throws Exception {
        Events interstitial = new Events();
        Zaldatra first = load(network + "_interstitial", interstitial);
        first.setAutoReload(false);
        Events reward = new Events();
        loadAndShow(network + "_reward", reward, 4);
        first.showAd();
        interstitial.await(3);
        assertEquals(asList("onLoadCompleted", "onAdShow", "onAdFinish"), interstitial.lines);
        assertEquals(asList("onLoadCompleted", "onAdShow", "onRewardVerify coin 10", "onAdFinish"), reward.lines);
    }

    @Test
    public void chartboostRoutesEventsToTheShowingAdapter() throws Exception {
        routesEventsToTheShowingAdapter("chartboost");
    }

    @Test
    public void vungleRoutesEventsToTheShowingAdapter() throws Exception {
        routesEventsToTheShowingAdapter("vungle");
    }

    @Test
    public void unityAdsLoadsAReadyPlacementAndFailsAnUnavailableOne() throws Exception {
        Events first = new Events();
        load("unityads_interstitial", first);
        Events ready = new Events();
        load("unityads_reward", ready);
        unit("unityads_other", "{\"adType\":\"reward\",\"networks\":[{\"id\":1,\"key\":\"unityads\",\"credentials\":"
                + "{\"gameId\":\"sample-unity-game\",\"sourceZoneId\":\"other-placement\"}}]}");
        Events unavailable = new Events();
        load("unityads_other", unavailable);
        assertEquals(asList("onLoadCompleted"), ready.lines);
        assertEquals(asList(FAILED), unavailable.lines);
    }
}

/*
 * Runs each network adapter against the server's sample units through the public Zaldatra API and
 * compares each unit's recorded listener lines with the expected order. The helpers load and then
 * show, and they add a unit whose credentials lack a key. Further tests cover two adapters sharing
 * one SDK, a placement the SDK does not have, tracking of a completed view, load callbacks per ad
 * kind, and a load after Vungle has lost its playable ad. ZaldatraHost supplies the server,
 * network, activity and release after each test.
 */
package net.zaldatra.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest extends ZaldatraHost {
    /**
     * Events formats a failure as "onLoadFailed code message", so this is error 601 with the
     * no-fill message.
     */
    private static final String FAILED = "onLoadFailed 601 No fill from ad server.";

    /**
     * count includes the load event: 3 for an interstitial (onLoadCompleted, onAdShow,
     * onAdFinish), 4 for a reward.
     */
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
        // Writes a unit whose only network has empty credentials; the server serves it from the
        // units directory like a sample unit.
        unit(network + "_nokey", "{\"adType\":\"reward\",\"networks\":[{\"id\":1,\"key\":\"" + network
                + "\",\"credentials\":{}}]}");
        Events noKey = new Events();
        // Only loaded, never shown; its single line must be the failure.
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
        // Loaded but shown only after the reward has finished, so the two adapters of the network
        // are loaded together.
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
        // The interstitial placement is loaded first and its lines are not checked.
        load("unityads_interstitial", first);
        Events ready = new Events();
        load("unityads_reward", ready);
        // The game id is valid but the placement is one the SDK does not offer, so this load must
        // fail.
        unit("unityads_other", "{\"adType\":\"reward\",\"networks\":[{\"id\":1,\"key\":\"unityads\",\"credentials\":"
                + "{\"gameId\":\"sample-unity-game\",\"sourceZoneId\":\"other-placement\"}}]}");
        Events unavailable = new Events();
        load("unityads_other", unavailable);
        assertEquals(asList("onLoadCompleted"), ready.lines);
        assertEquals(asList(FAILED), unavailable.lines);
    }

    /** A rewarded video that completes while another adapter owns the delegate counts its own view. */
    @Test
    public void chartboostTracksTheCompletedViewOfTheShowingAdapter() throws Exception {
        Events reward = new Events();
        Zaldatra rewarded = load("chartboost_reward", reward);
        rewarded.setAutoReload(false);
        load("chartboost_interstitial", new Events());
        rewarded.showAd();
        reward.await(4);
        // Waits for exactly three records; each is sent on its own thread, so arrival order varies
        // and the list is sorted before the check.
        await(() -> server.tracking().size() == 3);
        List<String> types = new ArrayList<>();
        for (Map<String, String> tracking : server.tracking()) types.add(tracking.get("unit_id") + " " + tracking.get("type"));
        Collections.sort(types);
        // All three records belong to the reward unit; the interstitial was loaded but not shown
        // and adds none.
        assertEquals(asList("chartboost_reward 1", "chartboost_reward 2", "chartboost_reward 3"), types);
    }

    /** A rewarded and an interstitial adapter load at once; each cache callback settles its own kind. */
    @Test
    public void chartboostSettlesEachLoadByTheKindCached() throws Exception {
        final List<String> results = new ArrayList<>();
        MediationAdapterBase rewarded = chartboostAdapter("reward", results);
        MediationAdapterBase interstitial = chartboostAdapter("interstitial", results);
        // The interstitial starts first, and the expected results list it first.
        interstitial.init();
        rewarded.init();
        await(() -> results.size() == 2);
        assertEquals(asList("interstitial true", "reward true"), results);
        // These adapters were not made through zaldatra(), so releaseAll does not reach them and
        // they are deleted here.
        rewarded.deleteAdapter();
        interstitial.deleteAdapter();
    }

    /** Constructed as the mediation test screen does, in test mode, recording its load result. */
    private MediationAdapterBase chartboostAdapter(final String adType, final List<String> results) throws Exception {
        // A minimal configuration: empty trackingUrl, no currency fields, and one Chartboost
        // network with placeholder credentials.
        ZaldatraResponse info = new MediationParser().parse("{\"adType\":\"" + adType + "\",\"transactionId\":\"t\",\"trackingUrl\":\"\",\"networks\":"
                + "[{\"id\":1,\"key\":\"chartboost\",\"credentials\":{\"appId\":\"a\",\"appSignature\":\"s\"}}]}");
        ZaldatraNetworkReceiver.isConnect(activity);
        MediationAdapterBase adapter = AdapterRegistry.createAdapter("chartboost");
        // The callback records the ad kind with its load result, so the test can check which load
        // each cache callback settled.
        adapter.construct(activity, "chartboost_" + adType, info, info.getAdNetworkDataList().get(0),
                isSuccess -> results.add(adType + " " + isSuccess), null);
        adapter.setIsTestMode(true);
        return adapter;
    }

    /** A load after a show, when Vungle has not cached the next ad yet, completes when it has. */
    @Test
    public void vungleLoadsAgainOnceTheNextAdIsCached() throws Exception {
        loadAndShow("vungle_interstitial", new Events(), 3);
        // Clears mPlayable on the shared VunglePub instance after the show, so the next load
        // starts with no playable ad.
        ReflectionHelpers.setField(VunglePub.getInstance(), "mPlayable", false);
        Events again = new Events();
        load("vungle_reward", again);
        assertEquals(asList("onLoadCompleted"), again.lines);
    }
}

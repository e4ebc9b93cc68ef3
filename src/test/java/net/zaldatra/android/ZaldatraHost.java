/*
 * Shared JUnit base for the adapter tests. Once per class it copies the sample unit files to a
 * temporary directory and serves that directory, so unit() can add or overwrite units without
 * touching stubs/units. Before each test it puts the device online, clears the tracking list and
 * builds an activity; after each test it releases every instance made through zaldatra(). The
 * waits idle the main looper so that callbacks posted there run, and Events records each callback
 * as a line.
 */
package net.zaldatra.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.zaldatra.server.ZaldatraServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host of the tests: the stand-in server with the sample units of stubs/units (and those a
 * test adds), a connected network, an activity, and a listener that records each event.
 */
public abstract class ZaldatraHost {
    /**
     * One server per test class; every test of the class shares it and its tracking list.
     */
    protected static ZaldatraServer server;
    private static File units;
    protected Activity activity;
    /**
     * A fresh list for each test, since JUnit creates a new instance per test method; releaseAll
     * empties no list and only releases.
     */
    private final List<Zaldatra> instances = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        units = Files.createTempDirectory("units").toFile();
        // Copies the top-level files only; listFiles returns null if stubs/units is missing, which
        // fails here.
        for (File unit : new File("stubs/units").listFiles()) Files.copy(unit.toPath(), new File(units, unit.getName()).toPath());
        server = new ZaldatraServer(units, ZaldatraServer.PORT);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpHost() {
        // Brings the network up and broadcasts it before the activity exists, so each test starts
        // connected even after a test that went offline.
        online(true);
        server.tracking().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void releaseAll() {
        for (Zaldatra zaldatra : instances) zaldatra.release();
    }

    protected static void unit(String unitId, String json) throws IOException {
        // The file is named unitId.json; Files.write replaces an existing one, so a test can
        // redefine a sample unit for the rest of the class.
        Files.write(new File(units, unitId + ".json").toPath(), json.getBytes("UTF-8"));
    }

    /** Gives the device a connected network, or none, and tells the receiver as the system does. */
    protected static void online(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo info = null;
        if (connected) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                    true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        }
        // A null info leaves no active network, which is how online(false) takes the device
        // offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // Broadcasts the change and idles the looper, so registered receivers have run when this
        // returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // The deadline is checked only while the condition is false, and the test fails with
            // "timed out" after 10 s; the example's wait gives up silently instead.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper a while, for events that should not come. */
    protected static void settle() throws Exception {
        // The condition depends only on time, so this idles the looper for about 300 ms and lets
        // events that were posted arrive where a test can see them.
        final long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    protected Zaldatra zaldatra(String unitId, Events events) {
        Zaldatra zaldatra = Zaldatra.initWithId(unitId, activity);
        zaldatra.setListener(events);
        instances.add(zaldatra);
        return zaldatra;
    }

    /** Loads the unit and waits for its result, the first event. */
    protected Zaldatra load(String unitId, Events events) throws Exception {
        Zaldatra zaldatra = zaldatra(unitId, events);
        zaldatra.loadAd();
        // The first event is the load result; the instance is returned in any case, for a show or
        // further checks.
        events.await(1);
        return zaldatra;
    }

    /** Records each ZaldatraListener event as a line. */
    public static class Events implements ZaldatraListener {
        /**
         * A synchronized list, so callbacks on any thread and the size checks in await go through
         * one lock.
         */
        public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

        public void await(final int count) throws Exception {
            ZaldatraHost.await(() -> lines.size() >= count);
        }

        @Override
        public void onLoadCompleted() {
            lines.add("onLoadCompleted");
        }

        @Override
        public void onLoadFailed(int errorCode, String message) {
            lines.add("onLoadFailed " + errorCode + " " + message);
        }

        @Override
        public void onAdShow() {
            lines.add("onAdShow");
        }

        @Override
        public void onAdFinish() {
            lines.add("onAdFinish");
        }

        @Override
        public void onShowFailed() {
            lines.add("onShowFailed");
        }

        @Override
        public void onRewardVerify(String currencyName, int currencyAmount) {
            lines.add("onRewardVerify " + currencyName + " " + currencyAmount);
        }
    }
}

/*
 * Robolectric tests walk the mediation test screens. startMediationTest opens
 * ZaldatraTestActivity, which lists a unit's networks. Clicking a network opens
 * ZaldatraMediationTestActivity for that network alone, where fetch and show write their steps to
 * a log area. A server failure offers reload and cancel dialogs. The last test checks that a
 * parsed ZaldatraResponse keeps its fields and network credentials through a Parcel round trip.
 */
package net.zaldatra.android;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZaldatraTestActivityTest extends ZaldatraHost {

    /**
     * Robolectric records started activities instead of launching them, so the screen is built by
     * hand from the intent that startMediationTest started.
     */
    private ZaldatraTestActivity open(String unitId) {
        zaldatra(unitId, new Events()).startMediationTest(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ZaldatraTestActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheNetworksAndTestsOneAloneInTestMode() throws Exception {
        ZaldatraTestActivity screen = open("reward");
        final ListView list = screen.findViewById(R.id.zaldatra_sdk_network_list_view);
        // The adapter is set only after the unit's networks arrive, so the test waits for it
        // before reading items.
        await(() -> list.getAdapter() != null);
        // Networks are listed in the unit's order; item 1, maio, is the one clicked for the
        // single-network test.
        assertEquals(asList("Unity Ads", "maio"), asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ZaldatraMediationTestActivity mediation =
                Robolectric.buildActivity(ZaldatraMediationTestActivity.class, intent).setup().get();
        assertEquals("maio", ((TextView) mediation.findViewById(R.id.zaldatra_sdk_network_name_text_view)).getText());
        final TextView log = mediation.findViewById(R.id.zaldatra_sdk_log_area);
        Button show = mediation.findViewById(R.id.zaldatra_sdk_show_button);
        // Show stays disabled until a fetch has succeeded.
        assertTrue(!show.isEnabled());
        mediation.findViewById(R.id.zaldatra_sdk_fetch_button).performClick();
        await(() -> log.getText().toString().contains("Download succeed."));
        show.performClick();
        await(() -> log.getText().toString().contains("close."));
        settle();
        // The log area gets one newline-ended line per step, and the reward line carries the
        // currency name and amount.
        assertEquals("Network enabled.\nzaldatra SDK initialized.\nDownload succeed.\nshow.\nRewarded. coin:10\nclose.\n",
                log.getText().toString());
        // A test-mode show sends no tracking records, unlike a normal show, which sends three.
        assertEquals(0, server.tracking().size());
    }

    @Test
    public void offersReloadAndCancelWhenTheServerFails() throws Exception {
        ZaldatraTestActivity screen = open("nosuchunit");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The unknown unit makes the server request fail; pressing RELOAD retries, the retry fails
        // the same way, and a new dialog replaces the first.
        assertEquals("RELOAD", first.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CANCEL", second.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The main looper must run before the cancel takes effect and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theResponseSurvivesAParcelAsTheScreensPassIt() throws Exception {
        ZaldatraResponse response = new MediationParser().parse("{\"transactionId\":\"t\",\"trackingUrl\":\"u\",\"adType\":\"reward\",\"currencyName\":\"gem\","
                + "\"currencyAmount\":5,\"networks\":[{\"id\":3,\"key\":\"nend\",\"credentials\":{\"spotId\":9}}]}");
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // The read position must go back to 0 after writing, or createFromParcel would start
        // reading at the end of the data.
        parcel.setDataPosition(0);
        ZaldatraResponse copy = ZaldatraResponse.CREATOR.createFromParcel(parcel);
        assertEquals(asList("reward", "t", "u", "gem", 5), asList(copy.getAdType(), copy.getTransactionId(), copy.getTrackingUrl(), copy.getCurrencyName(),
                copy.getCurrencyAmount()));
        ZaldatraResponse.AdNetworkData network = copy.getAdNetworkDataList().get(0);
        // Credentials survive as well: spotId reads back as the int 9.
        assertEquals(asList(3, "nend", 9), asList(network.getId(), network.getKey(), network.getCredentials().getInt("spotId")));
    }
}

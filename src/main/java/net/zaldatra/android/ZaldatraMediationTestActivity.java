/*
 * Runs one ad network's adapter on demand for a manual fetch-and-show test, printing each step as
 * a colored line in a log view. The intent supplies the unit id, the parsed server response and
 * the chosen network's data. Pressing fetch builds the adapter from the network key and starts
 * loading, and the adapter reports back through the download and playback callbacks this activity
 * implements. Those callbacks toggle the two buttons so that fetch and show are enabled in turn,
 * and lifecycle events reach the adapter once it exists.
 */
package net.zaldatra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Sdk include test behaviour.<br />
 * 広告取得・表示をテストするためのActivity。
 */
public class ZaldatraMediationTestActivity extends Activity implements Zaldatra.DownloadCallback, Zaldatra.VideoPlayCallback {

    /**
     * Null until fetch is pressed, and stays null if no adapter matches the network key, which is
     * why every lifecycle forwarder checks it.
     */
    private MediationAdapterBase mMediationAdapter;
    private TextView mLogArea;
    private Button mFetchButton, mShowButton;
    private String mUnitId;
    private ZaldatraResponse mZaldatraResponse;
    private ZaldatraResponse.AdNetworkData mAdNetworkData;


    private final String GRAY = "#999999";
    private final String RED = "red";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zaldatra_sdk_test_mode_mediation);

        Intent intent = getIntent();
        String networkName = intent.getStringExtra("NETWORK_NAME");
        mUnitId = intent.getStringExtra("UNIT_ID");
        mZaldatraResponse = intent.getParcelableExtra("RESPONSE");
        mAdNetworkData = intent.getParcelableExtra("ADNETWORK_DATA");

        TextView textView = findViewById(R.id.zaldatra_sdk_network_name_text_view);
        textView.setText(networkName);

        mFetchButton = findViewById(R.id.zaldatra_sdk_fetch_button);
        mFetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling first stops a second tap from building another adapter; the button
                // comes back only after a failed download, a finished show or a failed show.
                view.setEnabled(false);
                initializeAdapter();
            }
        });

        mShowButton = findViewById(R.id.zaldatra_sdk_show_button);
        // Show is enabled only by a successful download, so mMediationAdapter is set by the time
        // the listener below runs.
        mShowButton.setEnabled(false);
        mShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediationAdapter.showAd();
            }
        });

        mLogArea = findViewById(R.id.zaldatra_sdk_log_area);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediationAdapter != null) mMediationAdapter.resume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mMediationAdapter != null) mMediationAdapter.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMediationAdapter != null) mMediationAdapter.pause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMediationAdapter != null) mMediationAdapter.stop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediationAdapter != null) {
            mMediationAdapter.destroy(this);
            mMediationAdapter.deleteAdapter();
        }
    }

    @Override
    public void result(boolean isSuccess) {
        if (isSuccess) {
            appendLog("Download succeed.", "#4169E1");
            mShowButton.setEnabled(true);
        } else {
            appendLog("Download failed.", RED);
            mFetchButton.setEnabled(true);
        }
    }

    @Override
    public void showStart() {
        appendLog("show.", GRAY);
    }

    @Override
    public void showFinish() {
        appendLog("close.", GRAY);
        mShowButton.setEnabled(false);
        mFetchButton.setEnabled(true);
    }

    @Override
    public void showFailed() {
        appendLog("Video Error.", RED);
        mShowButton.setEnabled(false);
        mFetchButton.setEnabled(true);
    }

    @Override
    public void rewardVerify(String type, int num) {
        appendLog("Rewarded. " + type + ":" + num, GRAY);
    }

    private void initializeAdapter() {
        // Besides logging, this refreshes the cached network state that adapters read through the
        // no-argument isConnect in their init; the fetch goes ahead either way.
        if (ZaldatraNetworkReceiver.isConnect(this)) {
            appendLog("Network enabled.", GRAY);
        } else {
            appendLog("Network disabled.", RED);
        }
        appendLog("zaldatra SDK initialized.", GRAY);

        // The network key selects the adapter; a null result means none exists for that key.
        mMediationAdapter = AdapterRegistry.createAdapter(mAdNetworkData.getKey());
        if (mMediationAdapter != null) {
            mMediationAdapter.construct(
                    this,
                    mUnitId,
                    mZaldatraResponse,
                    mAdNetworkData,
                    this,
                    this
            );
            // Test mode is set before init, so it is already in place when loading starts.
            mMediationAdapter.setIsTestMode(true);
            mMediationAdapter.init();
        } else {
            // With no adapter there is nothing to retry, so fetch stays disabled for the life of
            // this screen.
            mFetchButton.setEnabled(false);
            appendLog("cannot test this ad network, the adapter could not be found.", RED);
        }
    }

    private void appendLog(String text, String color) {
        String html = "<font color=\"" + color + "\">" + text + "</font>";
        Spanned spannedMessage;
        // From API 24 the one-argument fromHtml is deprecated, so the legacy mode flag is passed
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedMessage = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedMessage = Html.fromHtml(html);
        }
        mLogArea.append(spannedMessage);
        mLogArea.append("\n");
    }

}

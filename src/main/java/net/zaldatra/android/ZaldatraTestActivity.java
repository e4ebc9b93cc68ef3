/*
 * Fetches the mediation configuration for one unit id from the server, lists the ad networks it
 * contains, and opens the per-network test screen for the tapped entry. The request runs through
 * HttpExecutor with an inline parser that turns the UTF-8 body into a response, or into null when
 * parsing fails. A null result or an error brings up a dialog that either retries or closes the
 * screen. Network names and network data are held in two lists with matching indexes, and the item
 * click listener relies on that.
 */
package net.zaldatra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * Sdk include test behaviour.<br />
 * ネットワークのテストをするためのメインのActivity。
 */
public class ZaldatraTestActivity extends Activity {

    private ZaldatraResponse mZaldatraResponse;
    private AlertDialog mAlertDialog;
    /**
     * Handle to the in-flight request, replaced on each reload and cancelled in onDestroy.
     */
    private Future mFuture;
    private String mUnitID;

    /**
     * Filled once, in the same order as mAdNetworkDataList, so one list position indexes both.
     */
    private List<String> mNetworkNameList = new ArrayList<>();
    private List<ZaldatraResponse.AdNetworkData> mAdNetworkDataList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mUnitID = intent.getStringExtra("UNIT_ID");

        setContentView(R.layout.zaldatra_sdk_test_mode_top);
        requestZaldatraServer();
    }

    private void requestZaldatraServer() {
        final ListView listView = findViewById(R.id.zaldatra_sdk_network_list_view);

        MediationConfigurationRequest mediationConfigurationRequest =
                new MediationConfigurationRequest(this, mUnitID);

        mFuture = HttpExecutor.getInstance().execute(
                new HttpExecutor.Task<>(
                        mediationConfigurationRequest,
                        new HttpExecutor.Parser<ZaldatraResponse>() {
                            @Override
                            public ZaldatraResponse parse(byte[] byteArray) {
                                MediationParser mediationParser = new MediationParser();
                                ZaldatraResponse response = null;
                                // A JSON or encoding failure is only logged and returns null,
                                // which onComplete then handles like a request error.
                                try {
                                    response = mediationParser.parse(new String(byteArray, "UTF-8"));
                                } catch (JSONException | UnsupportedEncodingException e) {
                                    Vlog.w(e.getMessage());
                                }
                                return response;
                            }
                        }),
                new HttpExecutor.Callback<ZaldatraResponse>() {
                    @Override
                    public void onComplete(ZaldatraResponse result, Exception error) {
                        if (null != result && null == error) {
                            mZaldatraResponse = result;
                            mAdNetworkDataList = mZaldatraResponse.getAdNetworkDataList();
                            // mNetworkNameList is never cleared; it stays aligned because a reload
                            // is only offered after a failure, and a failure adds nothing.
                            for (ZaldatraResponse.AdNetworkData adNetworkData : mAdNetworkDataList) {
                                mNetworkNameList.add(AdapterRegistry.getNetworkName(adNetworkData.getKey()));
                            }

                            // The list view is touched only inside runOnUiThread, since onComplete
                            // is not assumed to run on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayAdapter<String> adapter =
                                            new ArrayAdapter<>(
                                                    ZaldatraTestActivity.this,
                                                    android.R.layout.simple_list_item_1,
                                                    mNetworkNameList
                                            );
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(mItemClickListener);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showReloadDialog();
                                }
                            });
                        }
                    }
                }
        );
    }

    private void showReloadDialog() {
        // Choosing reload sends a fresh request, while choosing cancel or dismissing the dialog
        // finishes the activity.
        mAlertDialog = new AlertDialog.Builder(ZaldatraTestActivity.this)
                .setTitle("Zaldatra server unavailable.")
                .setPositiveButton("RELOAD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestZaldatraServer();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).create();
        mAlertDialog.show();
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The parsed response, the name and data at the tapped position, and the unit id
            // become the extras that ZaldatraMediationTestActivity reads in onCreate.
            Intent intent = new Intent(ZaldatraTestActivity.this, ZaldatraMediationTestActivity.class);
            intent.putExtra("RESPONSE", mZaldatraResponse);
            intent.putExtra("NETWORK_NAME", mNetworkNameList.get(position));
            intent.putExtra("UNIT_ID", mUnitID);
            intent.putExtra("ADNETWORK_DATA", mAdNetworkDataList.get(position));
            startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFuture != null) {
            // Cancelling with interruption allowed attempts to stop a request still pending for
            // this activity.
            mFuture.cancel(true);
        }
        // A dialog still showing at destroy is dismissed so that its window is not leaked.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

}

/*
 * Settings screen with entries for help, about, share, rating, profile, system status and push
 * notifications, plus live network, maintenance-mode and push status. Between onStart and onStop
 * it listens to the server config table through SettingsObserver, which toggles the maintenance
 * label. It also listens to C2DM preference changes, which post a refresh to the UI thread. Both
 * listeners are removed in onStop, so the two methods must stay paired. Network status is
 * recomputed on every onResume. updatePushStatus maps the C2dmRegistration status code to a label
 * text, colour and size. DialogFactory builds and prepares the push dialogs 5016 and 5017.
 */
package com.belrevik.igotchat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevik.android.MarketUtils;
import com.belrevik.android.NetworkUtils;
import com.belrevik.android.c2dm.C2dmRegistration;
import com.belrevik.android.util.DeviceInfo;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.config.ServerConfig;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;
import com.belrevik.igotchat.dialog.DialogFactory;
import com.belrevik.igotchat.friendfinder.ShareAppHelper;
import com.belrevik.igotchat.view.NavBarHolder;

/**
 * Provide a UI for user settings.
 */
public class SettingsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {
    private TextView helpLabel;
    private TextView aboutLabel;
    private TextView shareLabel;
    private TextView userSettingsLabel;
    private TextView systemStatusLabel;
    private TextView networkStatusLabel;
    /**
     * Package-private because SettingsObserver changes its visibility directly.
     */
    TextView maintModeLabel;
    private TextView pushStatusLabel;
    private View rateLayout;

    private NavBarHolder header;
    private SettingsObserver settingsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        helpLabel = (TextView) findViewById(R.id.LabelHelp);
        aboutLabel = (TextView) findViewById(R.id.LabelAbout);
        shareLabel = (TextView) findViewById(R.id.LabelShare);
        rateLayout = findViewById(R.id.rate_layout);
        userSettingsLabel = (TextView) findViewById(R.id.LabelUserSettings);
        systemStatusLabel = (TextView) findViewById(R.id.LabelSystemStatus);
        networkStatusLabel = (TextView) findViewById(R.id.NetworkStatus);
        maintModeLabel = (TextView) findViewById(R.id.LabelMaintMode);
        pushStatusLabel = (TextView) findViewById(R.id.PushStatus);

        // Every clickable entry goes to onClick, which tells them apart by view id.
        DeviceInfo.setOnClickListeners(this, new View[]{helpLabel, aboutLabel, userSettingsLabel, systemStatusLabel,
                maintModeLabel, shareLabel, rateLayout, pushStatusLabel});

        header = new NavBarHolder(findViewById(R.id.Header));
        header.setNavClickListener(this);
        header.title.setText(R.string.title_settings);
        header.navLeft.setVisibility(View.INVISIBLE);
        header.navRight.setVisibility(View.INVISIBLE);

        Handler handler = new Handler();
        // Built in onCreate on the main thread, so its Handler delivers onChange on the UI thread,
        // where it may touch the label.
        settingsObserver = new SettingsObserver(this, handler);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshed on every start, since the registration status can change while the screen is
        // stopped.
        updatePushStatus();
        getContentResolver().registerContentObserver(ServerConfig.CONTENT_URI, false, settingsObserver);
        C2dmRegistration.registerListener((SharedPreferences.OnSharedPreferenceChangeListener) this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // INVISIBLE rather than GONE keeps the label's space in the layout.
        maintModeLabel.setVisibility(ServerConfig.isMaintMode() ? View.VISIBLE : View.INVISIBLE);

        ConnectivityManager cm = NetworkUtils.getConnectivityManager(this);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network is shown in red, with airplane mode reported separately from plain
        // loss of network.
        if (ni == null) {
            if (NetworkUtils.isAirplaneModeOn(App.instance)) {
                networkStatusLabel.setText("Airplane Mode");
            } else {
                networkStatusLabel.setText("No Network");
            }
            networkStatusLabel.setTextColor(Color.RED);
        } else if (ni.isConnected()) {
            // For example, "OK (WIFI)" when the active network's type name is WIFI.
            networkStatusLabel.setText(String.format("OK (%s)", ni.getTypeName()));
            networkStatusLabel.setTextColor(Color.GREEN);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        getContentResolver().unregisterContentObserver(settingsObserver);
        C2dmRegistration.unregisterListener((SharedPreferences.OnSharedPreferenceChangeListener) this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false here and in the two menu methods below means no options menu is ever
        // shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // DialogFactory refreshes the dialog's content each time it is shown, not only when it is
        // first created.
        DialogFactory.prepareDialog(this, id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = DialogFactory.createDialog(this, id);
        // Ids that DialogFactory does not build fall back to the default behaviour.
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override
    public void onClick(View v) {
        App.vibrate();

        int id = v.getId();
        switch (id) {
            case R.id.LabelHelp:
            case R.id.LabelSystemStatus:
            case R.id.LabelMaintMode:
                // Help, system status and the maintenance label all open online pages, so they
                // first check the connection. The maintenance label leads to the system status
                // page.
                if (!NetworkUtils.isConnected(this)) {
                    Toast.makeText(this, R.string.msg_network_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    if (v.getId() == R.id.LabelHelp) {
                        startActivity(IntentFactory.createHelpIntent());
                    } else {
                        startActivity(IntentFactory.createSystemStatusIntent());
                    }
                }
                break;
            case R.id.LabelAbout:
                startActivity(IntentFactory.createAboutIntent());
                break;
            case R.id.LabelShare:
                ShareAppHelper.showShareDialog(this);
                break;
            case R.id.rate_layout:
                Intent intent = MarketUtils.getMarketIntent(App.instance.getPackageName());
                // The intent is checked for a handler first, so a device without the Market app
                // gets a toast instead of a failed launch.
                if (MarketUtils.isIntentAvailable(App.instance, intent)) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Unable to launch Market", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.LabelUserSettings:
                startActivity(ProfileActivity.createIntent(this));
                break;
            case R.id.LabelPushStatus:
            case R.id.PushStatus:
                // Status codes are grouped as in updatePushStatus. -7 and 0 mean not available,
                // -6, -5, 1, 2 and 3 open dialog 5017, and -4 through -1 open dialog 5016. Any
                // other code does nothing.
                switch (C2dmRegistration.getStatus()) {
                    case -7:
                    case 0:
                        Toast.makeText(this, "Push notifications is not available for this device.", Toast.LENGTH_LONG).show();
                        break;
                    case -6:
                    case -5:
                    case 1:
                    case 2:
                    case 3:
                        showDialog(5017);
                        break;
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        showDialog(5016);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener can be called from any thread, so SettingsRefresher is always run on the UI
        // thread.
        runOnUiThread(new SettingsRefresher(this));
    }

    /**
     * Sets the push label from the registration status. For example, 3 shows "registered ready" in
     * green at 18sp. Only status 2 uses the smaller 16sp size. Codes not listed leave the label as
     * it was.
     */
    final void updatePushStatus() {
        switch (C2dmRegistration.getStatus()) {
            case -7:
            case 0:
                pushStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                pushStatusLabel.setText(R.string.not_available);
                pushStatusLabel.setTextColor(Color.BLACK);
                break;
            case -6:
            case -5:
            case 1:
                pushStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                pushStatusLabel.setText(R.string.enabled);
                pushStatusLabel.setTextColor(Color.GREEN);
                break;
            case -4:
            case -3:
            case -2:
                pushStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                pushStatusLabel.setText(R.string.device_errors);
                pushStatusLabel.setTextColor(Color.RED);
                break;
            case -1:
                pushStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                pushStatusLabel.setText(R.string.disabled);
                pushStatusLabel.setTextColor(Color.BLACK);
                break;
            case 2:
                pushStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                pushStatusLabel.setText(R.string.registered_not_ready);
                pushStatusLabel.setTextColor(Color.GREEN);
                break;
            case 3:
                pushStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                pushStatusLabel.setText(R.string.registered_ready);
                pushStatusLabel.setTextColor(Color.GREEN);
                break;
            default:
                break;
        }
    }
}

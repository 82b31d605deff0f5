/*
 * Handles a tap in the attachment options dialog of MessagingActivity. It dismisses the dialog,
 * then uses the item position to start icon selection, gallery picking, camera capture, a GPS
 * location search or a contact pick. Each launched activity uses the item position (0 to 4) as its
 * request code, so the dialog's item order and the activity's result handling must stay in step.
 * The camera branch stores its temp file in activity.photoFile before launching, so the result
 * handler can find the captured image there.
 */
package com.belrevik.igotchat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.belrevik.android.LocationUtils;
import com.belrevik.android.Logger;
import com.belrevik.android.MarketUtils;
import com.belrevik.android.contacts.ContactSources;
import com.belrevik.android.view.DialogUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.IntentFactory;

import java.io.IOException;

final class AttachmentOptionsListener implements DialogInterface.OnClickListener {
    private MessagingActivity activity;

    AttachmentOptionsListener(MessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case 0:
                activity.startActivityForResult(IntentFactory.createIconSelectorIntent(), 0);
                break;
            case 1:
                activity.startActivityForResult(MarketUtils.createGalleryIntent(), which);
                break;
            case 2:
                // The camera writes into a temp file, so capture starts only when the external
                // storage state equals "mounted". In any other state a toast explains why nothing
                // happened.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    try {
                        activity.photoFile = App.createTempFile("image/jpeg");
                        Intent intent = MarketUtils.createCaptureIntent(activity.photoFile);
                        activity.startActivityForResult(intent, which);
                    } catch (IOException ex) {
                        Logger.error(ex);
                    }
                } else {
                    Toast.makeText(App.instance, "Unable to perform because external storage is not available.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 3: {
                MessagingActivity activity = this.activity;
                boolean locationSettingsEnabled = LocationUtils.isGpsEnabled(activity);
                // With GPS off, the user is asked to open the system location settings instead of
                // starting the search; the search is not started from that path either.
                if (!locationSettingsEnabled) {
                    LocationSettingsListener listener = new LocationSettingsListener(activity.locationListener, activity);
                    DialogUtils.showDialog(activity, "GPS", "GPS is disabled.  Would you like to enable it now?",
                            R.string.button_ok, listener);
                } else {
                    this.activity.locationListener.startSearch();
                }
                break;
            }
            case 4:
                Intent fileIntent = ContactSources.getInstance().createPickIntent();
                // Request code 4 matches the dialog position, like the other branches.
                activity.startActivityForResult(fileIntent, 4);
                break;
            default:
                break;
        }
    }
}

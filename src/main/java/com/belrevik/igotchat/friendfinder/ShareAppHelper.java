/*
 * Offers a chooser for sharing the app, using IntentChooserAdapter's dialog with a share intent
 * built by MarketUtils. Sharing needs a current user; otherwise a toast asks for an account. The
 * message embeds the user's name with accents stripped. When the chosen target is the Facebook
 * share activity, launch replaces the text with a referral link carrying the encoded user name.
 */
package com.belrevik.igotchat.friendfinder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.belrevik.android.IntentChooserAdapter;
import com.belrevik.android.MarketUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.message.User;
import com.belrevik.util.Encoder;

public final class ShareAppHelper extends IntentChooserAdapter {

    private ShareAppHelper(Context context, Intent intent) {
        super(context, intent);
    }

    public static void showShareDialog(Context context) {
        User user = User.currentOrLoad();
        if (user == null) {
            Toast.makeText(context, "Please Create an account first", Toast.LENGTH_LONG).show();
        } else {
            String userName = user.userName;
            // A null user name passes null into String.format, which prints it as the text null.
            String title = userName != null ? stripAccent(userName) : null;
            Intent i = MarketUtils.createShareIntent(
                    context.getString(R.string.tell_a_friend_subject), 
                    String.format(context.getString(R.string.msg_share_app_format), title));
            ShareAppHelper installedApps = new ShareAppHelper(context, i);
            installedApps.createDialog().setTitle("Share app via").create().show();
        }
    }

    // Replaces accented Latin letters with their unaccented counterparts.
    private static String stripAccent(String str) {
        StringBuilder b = new StringBuilder();
        for (int i = 0, n = str.length(); i < n; i++) {
            char ch = str.charAt(i);
            // A character found at position k of the first table is replaced by the character at
            // position k of the second, so the two tables must stay aligned. Any character not
            // found is copied unchanged.
            int idx = "\u00c0\u00e0\u00c8\u00e8\u00cc\u00ec\u00d2\u00f2\u00d9\u00f9\u00c1\u00e1\u00c9\u00e9\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00dd\u00fd\u00c2\u00e2\u00ca\u00ea\u00ce\u00ee\u00d4\u00f4\u00db\u00fb\u0176\u0177\u00c3\u00e3\u00d5\u00f5\u00d1\u00f1\u00c4\u00e4\u00cb\u00eb\u00cf\u00ef\u00d6\u00f6\u00dc\u00fc\u0178\u00ff\u00c5\u00e5\u00c7\u00e7\u0150\u0151\u0170\u0171".indexOf(ch);
            if (idx >= 0) {
                char repl = "AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUu".charAt(idx);
                b.append(repl);
            } else {
                b.append(ch);
            }
        }
        return b.toString();
    }

    @Override
    protected final void launch(ActivityInfo info, Intent intent) {
        if (info.name.equals("com.facebook.katana.ShareLinkActivity")) {
            String referUrl = "https://www.messenger.example/share/fb/";
            User u = User.currentOrLoad();
            if (u != null) {
                // Without a current user, the bare link base is sent.
                referUrl = referUrl + Encoder.encode(u.userName);
            }
            intent.putExtra(Intent.EXTRA_TEXT, referUrl);
        }
        super.launch(info, intent);
    }
}

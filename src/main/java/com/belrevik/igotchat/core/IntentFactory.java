package com.belrevik.igotchat.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrevik.igotchat.R;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.database.ThreadUris;

public final class IntentFactory extends com.belrevik.android.MarketUtils {

    /**
     * Captured at class load, so App.instance must be set before this class is first used, or its
     * initialization fails.
     */
    private static final Context appContext = App.instance.getApplicationContext();

    /**
     * Opens a message thread in MessagingActivity.
     */
    public static Intent createViewMessageIntent(final Uri threadUri) {
        return new Intent(
            Intent.ACTION_VIEW,
            threadUri,
            appContext,
            com.belrevik.igotchat.activity.MessagingActivity.class
        );
    }

    /**
     * Opens MessagingActivity to start a new message thread.
     */
    public static Intent createNewMessageIntent() {
        // Passing null leaves out the "to" extra.
        return createSendMessageIntent(null);
    }
    
    /**
     * Opens MessagingActivity to start or continue a message thread.
     */
    public static Intent createSendMessageIntent(String[] recipients) {
        Intent intent = new Intent(
            Intent.ACTION_SEND,
            ThreadUris.contentUri,
            appContext,
            com.belrevik.igotchat.activity.MessagingActivity.class
        );
        
        // The extra is set only for a non-null array. An empty array is still passed.
        if (null != recipients) {
        	intent.putExtra("to", recipients);
        }

        return intent;
    }

    /**
     * Opens MessagingActivity to send content of the given type.
     */
    public static Intent createShareMessageIntent(final String contentType, final Uri uri) {
        // No thread Uri is preset here.
        Intent intent = new Intent(appContext, com.belrevik.igotchat.activity.MessagingActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        // Sets data and type together because setting the data alone would clear the type.
        intent.setDataAndType(uri, contentType);
        return intent;
    }

    /**
     * Opens FriendActivity to create a friend.
     */
    public static Intent createInsertFriendIntent() {
        return new Intent(
                Intent.ACTION_INSERT,
                FriendDao.friendUri,
                appContext,
                com.belrevik.igotchat.activity.FriendActivity.class
        );
    }

    /**
     * Opens FriendActivity to view a friend.
     */
    public static Intent createViewFriendIntent(final long friendId) {
        // The id becomes the last path segment under friendUri. For example, 42 gives ".../42".
        return new Intent(
            Intent.ACTION_VIEW,
            Uri.withAppendedPath(FriendDao.friendUri, Long.toString(friendId)),
            appContext,
            com.belrevik.igotchat.activity.FriendActivity.class
        );
    }

    /**
     * Opens WebViewActivity with FAQ Uri.
     */
    public static Intent createHelpIntent() {
        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            AppPaths.faqUri,
            appContext,
            com.belrevik.igotchat.activity.WebViewActivity.class
        );

        // The title is resolved when the intent is built, in the current locale.
        intent.putExtra("title", App.instance.getString(R.string.title_help));
        return intent;
    }

    /**
     * Opens WebViewActivity with system status Uri.
     */
    public static Intent createSystemStatusIntent() {
        Intent intent = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse(App.instance.getString(R.string.system_status_url)),
            appContext,
            com.belrevik.igotchat.activity.WebViewActivity.class
        );

        intent.putExtra("title", App.instance.getString(R.string.title_system_status));
        return intent;
    }

    /**
     * Opens AboutActivity.
     */
    public static Intent createAboutIntent() {
        return new Intent(
            appContext,
            com.belrevik.igotchat.activity.AboutActivity.class
        );
    }

    /**
     * Opens FriendActivity to create a friend for the given user name.
     */
    public static Intent createFriendIntentForUser(final String username) {
        Intent intent = createInsertFriendIntent();
        // Builds on the insert intent and adds the user name as an extra.
        intent.putExtra("UserName", username);
        return intent;
    }

    /**
     * Opens IconSelectorActivity.
     */
    public static Intent createIconSelectorIntent() {
        return new Intent(
                Intent.ACTION_INSERT,
                null,
                appContext,
                com.belrevik.igotchat.activity.IconSelectorActivity.class
        );
    }

    /**
     * Opens GroupActivity to create a group.
     *
     * @return the GroupActivity intent
     */
    public static Intent createGroupIntent() {
        return new Intent(
                Intent.ACTION_INSERT,
                null,
                appContext,
                com.belrevik.igotchat.activity.GroupActivity.class
        );
    }
    
    /**
     * Opens GroupActivity to view a group.
     *
     * @return the GroupActivity intent
     */
    public static Intent createViewGroupIntent(final long friendId) {
        // Uses the friend Uri, so groups are addressed by friend id.
        return new Intent(
            Intent.ACTION_VIEW,
            Uri.withAppendedPath(FriendDao.friendUri, Long.toString(friendId)),
            appContext,
            com.belrevik.igotchat.activity.GroupActivity.class
        );
    }
    
    /**
     * Opens MessageRecipientActivity to pick recipients.
     *
     * @return the MessageRecipientActivity intent
     */
    public static Intent createRecipientIntent() {
        return new Intent(
                Intent.ACTION_INSERT,
                null,
                appContext,
                com.belrevik.igotchat.activity.MessageRecipientActivity.class
        );
    }

      /**
       * Opens GroupFriendActivity with the given user names.
       *
       * @return the GroupFriendActivity intent
       */
      public static Intent createGroupFriendIntent(String[] usernames) {
      	Intent intent = new Intent(
            Intent.ACTION_VIEW,
            null,
            appContext,
            com.belrevik.igotchat.activity.GroupFriendActivity.class
        );
      	intent.putExtra("Usernames", usernames);
        return intent;
      }

}

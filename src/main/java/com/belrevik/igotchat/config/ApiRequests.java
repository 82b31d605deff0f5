/*
 * Static factories that turn app objects into ApiRequest instances ready to send. Each builds a
 * list of form name/value pairs and pairs it with a service path, which ApiRequest appends to the
 * endpoint, plus an optional tag object that travels with the request. Seven of them post the
 * signed-in user's id through currentUserId, which throws IllegalStateException when
 * requireCurrent yields null. A message with an image attachment becomes an UploadRequest, an
 * attachment download becomes a DownloadRequest, and everything else is a plain ApiRequest. None
 * of these methods sends anything; callers run execute or executeSafely on the result.
 */
package com.belrevik.igotchat.config;

import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.ConfigScript;
import com.belrevik.igotchat.message.Attachment;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.ImageAttachment;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.User;
import com.belrevik.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class ApiRequests.
 */
public final class ApiRequests {

    /**
     * Current user id.
     * 
     * @return the string
     */
    private static String currentUserId() {
        final User currentUser = User.requireCurrent();
        // A null user here means the request could not name its sender, so this fails before any
        // parameter list is built instead of with a NullPointerException on userId.
        if (currentUser == null) {
            throw new IllegalStateException("Not Authenticated");
        }
        return Long.toString(currentUser.userId);
    }

    /**
     * Creates the user request.
     * 
     * @param user
     *            the user
     * @return the api request
     */
    public static ApiRequest createUserRequest(final User user) {

        // Locale.toString gives language and country joined by an underscore, for example "en_US"
        // for Locale.US.
        final String locale = Locale.getDefault().toString();
        // The capacity is only a starting size; the list grows past seven when facebookID is
        // added.
        final List parms = new ArrayList(7);
        parms.add(new BasicNameValuePair("userName", user.userName));
        parms.add(new BasicNameValuePair("email", user.email));
        parms.add(new BasicNameValuePair("phone", user.getFullPhoneNumber()));
        parms.add(new BasicNameValuePair("locale", locale));
        // Sent as the text "true" or "false".
        parms.add(new BasicNameValuePair("privateMode", Boolean
                .toString(user.privateMode)));
        parms.add(new BasicNameValuePair("apnsPrivacyMode", Integer
                .toString(user.notificationDetailLevel)));
        parms.add(new BasicNameValuePair("sound", ""));
        parms.add(new BasicNameValuePair("deviceID", user.deviceId));
        // When the user has no Facebook id the field is left out entirely rather than sent empty.
        if (user.facebookId != null) {
            parms.add(new BasicNameValuePair("facebookID", user.facebookId));
        }
        // The user object is the tag, so it travels with the request; this path is exempt from
        // both user checks in ApiRequest.checkAuth, since no account exists yet.
        return new ApiRequest("User2/Create", parms, user);
    }

    /**
     * Find friends request.
     * 
     * @param attribName
     *            the attrib name
     * @param values
     *            the values
     * @return the api request
     */
    public static ApiRequest findFriendsRequest(String attribName,
            Set values) {

        // Every element of values must be a String, because each one is cast when added.
        final List parms = new ArrayList(values.size() + 1);
        parms.add(new BasicNameValuePair("userID", currentUserId()));
        parms.add(new BasicNameValuePair("attribName", attribName));
        int index = 0;
        // Values become indexed fields in the set's iteration order: for {"a", "b"} the posted
        // names are values[0] and values[1].
        for (Object value : values) {
            parms.add(new BasicNameValuePair(
                    String.format("values[%d]", index), (String) value));
            index++;
        }
        return new ApiRequest("User2/FindFriendsMatching", parms, null);
    }

    /**
     * Find user request.
     * 
     * @param userName
     *            the user name
     * @return the api request
     */
    public static ApiRequest findUserRequest(String userName) {

        // FindUserName still needs a loaded, server-active user in checkAuth, but it is excluded
        // from requiresAuth, so an inactive account status does not block it.
        final List parms = new ArrayList(1);
        parms.add(new BasicNameValuePair("userName", userName));
        return new ApiRequest("User2/FindUserName", parms, null);
    }

    public static ApiRequest sendMessageRequest(
            final MessageThread thread, final ChatMessage msg) {

        // Recipient names come from a copy of the thread's recipients, so later changes to the
        // thread do not alter this list.
        final List recipients = thread.getRecipientsCopy().getRecipientNames();
        // Declared as ArrayList rather than List because the UploadRequest constructor takes an
        // ArrayList.
        final ArrayList parms = new ArrayList(recipients.size() + 3);

        parms.add(new BasicNameValuePair("msg.UUID", msg.uuid.toString()));

        // The reply field is included only when the message answers another one.
        if (msg.replyUuid != null) {
            parms.add(new BasicNameValuePair("msg.ReplyUUID", msg.replyUuid
                    .toString()));
        }

        parms.add(new BasicNameValuePair("msg.fromUserID", currentUserId()));
        parms.add(new BasicNameValuePair("msg.Text", msg.getTemplateText()));

        // Each recipient becomes an indexed field: with two names the posted fields are
        // msg.Recipients[0] and msg.Recipients[1]. Every entry is cast to String.
        for (int index = 0; index < recipients.size(); index++) {
            parms.add(new BasicNameValuePair(String
                    .format("msg.Recipients[%d]", index), (String) recipients.get(index)));
        }

        final Attachment attachment = msg.getAttachment();
        if (attachment != null) {
            // With an attachment, the type number, MIME type and JSON description are all posted;
            // toJson is called with true.
            parms.add(new BasicNameValuePair("msg.AttachmentType", Integer
                    .toString(attachment.getType())));
            parms.add(new BasicNameValuePair("msg.AttachmentMIME", attachment.getMimeType()));
            parms.add(new BasicNameValuePair("msg.AttachmentJSON", attachment.toJson(true)
                    .toString()));
        } else {
            // Type 0 is posted when the message has no attachment.
            parms.add(new BasicNameValuePair("msg.AttachmentType", Integer
                    .toString(0)));
        }

        final ApiRequest req;

        // Only image attachments send file bytes: the scaled file is posted as the multipart field
        // "file", and the message uuid doubles as the progress key. UploadRequest deletes that
        // file once the request finishes, whether it succeeded or failed. Other attachment types
        // send only the metadata above.
        if (attachment != null && attachment instanceof ImageAttachment) {
            ImageAttachment ia = (ImageAttachment) attachment;
            req = new UploadRequest("Message/Send", parms, "file", ia.getScaledFile(),
                    ia.getMimeType(), msg, msg.uuid.toString());
        } else {
            req = new ApiRequest("Message/Send", parms, msg);
        }

        return req;
    }

    /**
     * Message status.
     * 
     * @param rcpt
     *            the rcpt
     * @param read
     *            the read
     * @param delete
     *            the delete
     * @param event
     *            the event
     * @return the api request
     */
    public static ApiRequest messageStatusRequest(String rcpt,
            String read, String delete, String event) {

        // Only the status lists that are non-null are posted; "u" always carries the current
        // user's id.
        final List parms = new ArrayList(1);
        parms.add(new BasicNameValuePair("u", currentUserId()));
        if (rcpt != null) {
            parms.add(new BasicNameValuePair("rcvd", rcpt));
        }
        if (read != null) {
            parms.add(new BasicNameValuePair("read", read));
        }
        if (delete != null) {
            parms.add(new BasicNameValuePair("del", delete));
        }
        if (event != null) {
            parms.add(new BasicNameValuePair("evnt", event));
        }
        return new ApiRequest("Msg/Status", parms, null);
    }

    /**
     * Sync.
     * 
     * @param rcpt
     *            the rcpt
     * @param read
     *            the read
     * @param delete
     *            the delete
     * @param event
     *            the event
     * @param lastSyncTimestamp
     *            the last sync timestamp
     * @return the api request
     */
    public static ApiRequest syncRequest(String rcpt,
            String read, String delete, String event, long lastSyncTimestamp,
            boolean isAppInBackground) {

        final List parms = new ArrayList(1);
        parms.add(new BasicNameValuePair("u", currentUserId()));

        // last sync timestamp in seconds
        parms.add(new BasicNameValuePair("t", Long
                .valueOf(lastSyncTimestamp / 1000L).toString()));

        // tell the server which config file is in use
        parms.add(new BasicNameValuePair("cfg", ConfigScript.configScriptUri
                .getLastPathSegment()));

        if (rcpt != null) {
            parms.add(new BasicNameValuePair("rcvd", rcpt));
        }
        if (read != null) {
            parms.add(new BasicNameValuePair("read", read));
        }
        if (delete != null) {
            parms.add(new BasicNameValuePair("del", delete));
        }
        if (event != null) {
            parms.add(new BasicNameValuePair("evnt", event));
        }
        if (isAppInBackground) {
            // only sent when the app is in the background
            parms.add(new BasicNameValuePair("bkgd", "1"));
        }
        // Unlike the other factories, this path names a handler file rather than a
        // Controller/Action pair.
        return new ApiRequest("sync.ashx", parms, null);
    }

    /**
     * Mark attachment received.
     * 
     * @param message
     *            the message
     * @return the api request
     */
    public static ApiRequest markAttachmentReceivedRequest(
            ChatMessage message) {

        final List parms = new ArrayList(2);
        // The tag is the message itself, so it can be matched when the response comes back.
        parms.add(new BasicNameValuePair("userID", currentUserId()));
        parms.add(new BasicNameValuePair("messageUUID", message.uuid
                .toString()));
        return new ApiRequest("Message/MarkAttachmentReceived", parms,
                message);
    }

    /**
     * C2dm.
     * 
     * @param user
     *            the user
     * @param regId
     *            the reg id
     * @return the api request
     */
    public static ApiRequest c2dmRequest(User user, String regId) {

        final List parms = new ArrayList(2);
        // The posted id is always the current user's; the user argument is only carried as the
        // tag. RegistrationID is left out when regId is null.
        parms.add(new BasicNameValuePair("userID", currentUserId()));
        if (regId != null) {
            parms.add(new BasicNameValuePair("RegistrationID", regId));
        }
        return new ApiRequest("User2/C2DM", parms, user);
    }

    /**
     * Update user request.
     * 
     * @param user
     *            the user
     * @return the api request
     */
    public static ApiRequest updateUserRequest(User user) {

        final List parms = new ArrayList(5);
        // Unlike the message factories, this posts the given user's id instead of the current
        // user's. UpdateUser is excluded from requiresAuth, so an inactive account status does not
        // block the update.
        parms.add(new BasicNameValuePair("userID", Long.toString(user.userId)));
        parms.add(new BasicNameValuePair("email", user.email));
        parms.add(new BasicNameValuePair("phone", user.getFullPhoneNumber()));
        parms.add(new BasicNameValuePair("privateMode", Boolean
                .toString(user.privateMode)));
        parms.add(new BasicNameValuePair("apnsPrivacyMode", Integer
                .toString(user.notificationDetailLevel)));
        parms.add(new BasicNameValuePair("sound", ""));
        parms.add(new BasicNameValuePair("deviceID", user.deviceId));
        if (user.facebookId != null) {
            parms.add(new BasicNameValuePair("facebookID", user.facebookId));
        }
        return new ApiRequest("User2/UpdateUser", parms, user);
    }

    /**
     * Log request.
     * 
     * @param userAgentJson
     *            the user agent json
     * @param message
     *            the message
     * @return the api request
     */
    public static ApiRequest logRequest(String userAgentJson,
            String message) {
        final List parms = new ArrayList(3);
        // The level is always sent as "0".
        parms.add(new BasicNameValuePair("level", Integer
                .toString(0)));
        parms.add(new BasicNameValuePair("userAgent", userAgentJson));
        parms.add(new BasicNameValuePair("message", message));
        final User user = User.currentOrLoad();
        // When no user is loaded, "0" stands in for the id. Log/Android skips every check in
        // checkAuth, so logging works before sign-up.
        parms.add(new BasicNameValuePair("userID",
                user == null ? "0" : Long.toString(user.userId)));
        return new ApiRequest("Log/Android", parms, null);
    }

    /**
     * Authenticate device.
     * 
     * @return the api request
     */
    public static ApiRequest authenticateDeviceRequest() {

        // AuthenticateDevice skips every check in checkAuth, so it can run while the stored user
        // is not yet active on the server.
        final User user = User.requireCurrent();
        final List parms = new ArrayList(2);
        parms.add(new BasicNameValuePair("userID", Long.toString(user.userId)));
        parms.add(new BasicNameValuePair("deviceID", user.deviceId));
        parms.add(new BasicNameValuePair("userAgent", App.deviceInfoJson));
        return new ApiRequest("User/AuthenticateDevice", parms,
                null);
    }

    public static ApiRequest downloadMessageRequest(ChatMessage msg) {

        // The message must have an attachment, since its MIME type picks the file extension;
        // MimeTypes is given null as the fallback.
        final String ext = MimeTypes.getExtension(msg
                .getAttachment().getMimeType(), null);
        // The body is written into a file keyed by the message's thread and uuid.
        final File outputFile = App.createThreadFile(msg.getThreadId(),
                msg.uuid, ext);
        final List parms = new ArrayList(2);
        parms.add(new BasicNameValuePair("userID", currentUserId()));
        parms.add(new BasicNameValuePair("messageUUID",
                msg.uuid.toString()));
        // The message uuid serves as the progress key for DownloadRequest's percentage updates.
        return new DownloadRequest("Message/Download", parms, outputFile,
                msg, msg.uuid.toString());
    }

    @SuppressWarnings("unused")
    private static boolean enabled = true;
}

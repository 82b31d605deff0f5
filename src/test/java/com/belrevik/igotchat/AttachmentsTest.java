/*
 * Tests sending and receiving attachments end to end: alice signs up, opens a chat with her friend
 * bob and picks an attachment, and the server replacement shows what bob's sync receives. Each
 * sending test calls pick first, which fills the bob and chat fields that sendAndSyncBob and the
 * checks then read. Device services the app calls, the media store and the contacts, are
 * registered as small providers built on FakeProvider before the picker is used. The
 * received-picture test goes the other way: bob uploads, alice's sync stores and downloads it, and
 * her viewer saves it to the gallery.
 */
package com.belrevik.igotchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import com.belrevik.igotchat.activity.IconSelectorActivity;
import com.belrevik.igotchat.activity.ImageViewerActivity;
import com.belrevik.igotchat.activity.MainActivity;
import com.belrevik.igotchat.activity.MessagingActivity;
import com.belrevik.igotchat.core.App;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** Icon, picture, location and contact-card attachments. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest extends AppTest {
    /**
     * The receiving peer, registered on the server before alice signs up.
     */
    private Peer bob;
    /**
     * Alice's messaging screen with bob, set by pick or, in the received-picture test, built from
     * the message's thread.
     */
    private MessagingActivity chat;

    /** Alice's chat with her friend bob, its attachment picker open on the given row. */
    private void pick(int row) {
        // The order matters: bob is created and saved as a friend before sign-up, because
        // openChatWithFriend waits until the Friends list holds exactly one entry.
        bob = new Peer(server, "bob");
        addFriend("bob");
        MainActivity main = signUp("alice");
        chat = openChatWithFriend(main);
        chat.findViewById(R.id.ButtonPickContent).performClick();
        // The picker is an alert dialog list; the row number picks the attachment kind, which each
        // test chooses by position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    /** Sends the draft and returns what bob's next sync brings. */
    private String sendAndSyncBob() {
        chat.findViewById(R.id.ButtonSend).performClick();
        // The query has no WHERE, so it reads the first message row; the test counts the message
        // as sent once that Status reads "1".
        Host.waitFor("the message sent", () -> "1".equals(dbValue("SELECT Status FROM [Message]")));
        // Returns bob's raw sync response text, which the tests search with plain string and regex
        // checks.
        return bob.post("sync.ashx", "u", bob.id, "cfg", "android-sdk22.js");
    }

    @Test
    public void anIconFromTheIconDatabaseIsSent() {
        pick(0);
        // Row 0 opens the icon selector, followed here from the chat that started it.
        IconSelectorActivity icons = next(chat);
        Host.waitFor("the categories", () -> icons.getListView().getCount() == 1);
        // The selector reuses one ListView for categories and icons, so the category adapter is
        // kept to tell which list is showing.
        android.widget.ListAdapter categories = icons.getListView().getAdapter();
        icons.getListView().performItemClick(null, 0, 0);
        Host.waitFor("the icons", () -> icons.getListView().getAdapter() != categories && icons.getListView().getCount() == 1);
        // The left nav button goes back from the icons to the categories; the wait below proves it
        // is the same adapter object again.
        clickNav(icons, R.id.ButtonNavLeft);
        Host.waitFor("the categories again", () -> icons.getListView().getAdapter() == categories && icons.getListView().getCount() == 1);
        icons.getListView().performItemClick(null, 0, 0);
        Host.waitFor("the icons", () -> icons.getListView().getAdapter() != categories && icons.getListView().getCount() == 1);
        icons.getListView().performItemClick(null, 0, 0);
        // Hands the selector's result code and intent back to the chat, as if the selector had
        // finished.
        returnResult(chat, icons);
        String sync = sendAndSyncBob();
        assertTrue(sync, sync.contains("#Sender# smiles at you") && sync.contains("IconID"));
    }

    @Test
    public void aCameraPictureIsScaledAndUploadedWithItsSize() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera path inserts into the media store, so MediaScanner must be registered under
        // its authority before row 2 is picked.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        pick(2);
        // Drains the for-result queue and keeps the last real request, the camera capture.
        Intent capture = startedForResult(chat);
        // Plays the camera's part by writing a 1600x1200 JPEG into the file the chat prepared for
        // the photo.
        writeJpeg((File) ReflectionHelpers.getField(chat, "photoFile"), 1600, 1200);
        // -1 is Activity.RESULT_OK.
        shadowOf(chat).receiveResult(capture, -1, new Intent());
        String sync = sendAndSyncBob();
        // The attachment's UUID is the first quoted 36-character run of hex digits and dashes in
        // bob's sync.
        String uuid = Peer.find(sync, "\"([0-9a-f-]{36})\"");
        Host.idleFor(10);
        android.view.View balloon = chat.getListAdapter().getView(0, null, chat.getListView());
        // Building the first balloon after the upload lets the test check that the view with id 4
        // is no longer visible.
        assertEquals("the upload bar hides", android.view.View.INVISIBLE, balloon.findViewById(4).getVisibility());
        // The attachment JSON sits inside a JSON string, so its quotes arrive escaped and the
        // regex matches the backslash before the quote.
        String size = Peer.find(sync, "size\\\\\":(\\d+)");
        assertTrue(Long.parseLong(size) > 0);
        byte[] picture = bob.download(uuid);
        // The downloaded byte count must equal the size the message announced.
        assertEquals(Long.parseLong(size), picture.length);
        Bitmap uploaded = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        // The capture is 1600x1200, twice an 800x600 box each way, so the uploaded picture must
        // come out scaled to fit it.
        assertTrue(uploaded.getWidth() + "x" + uploaded.getHeight(), uploaded.getWidth() <= 800 && uploaded.getHeight() <= 600);
        BitmapFactory.Options eightTimes = new BitmapFactory.Options();
        eightTimes.outWidth = 6400;
        eightTimes.outHeight = 4800;
        // With 6400x4800 against 800x600 both sides are 8 times the box (6400 / 800 = 8, 4800 /
        // 600 = 8), so the sample size asked for is 8.
        assertEquals("a picture eight times the box is read at an eighth", 8,
                com.belrevik.android.image.Bitmaps.calculateInSampleSize(eightTimes, 800, 600));
    }

    /** The media store: it scans a camera's output file and takes pictures saved to the gallery. */
    public static final class MediaScanner extends FakeProvider {
        /**
         * Static because Robolectric creates the provider itself; a test sets it before a gallery
         * save so openFile has a file to write to.
         */
        static File saved;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Answers every insert with a row id appended to the given URI, so the caller gets a
            // non-null content URI back.
            return Uri.withAppendedPath(uri, "5");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Ignores the URI and opens the shared file in the asked mode, adding create so a
            // fresh temp file can be written.
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Any call, whatever its method, answers with this one image URI under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

    }

    @Test
    public void aLocationFixIsSent() {
        // Without the fine-location grant and an enabled GPS provider the location row would have
        // no fix to deliver.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        pick(3);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        fix.setAccuracy(5);
        // The fix is dated a minute ahead of now.
        fix.setTime(System.currentTimeMillis() + 60000);
        shadowOf(locations).simulateLocation(fix);
        Host.idleFor(100);
        // A text body is typed so the message carries both the words and the location.
        type(chat, R.id.TextMessageBody, "here");
        String sync = sendAndSyncBob();
        // The receiving side must see the latitude and a GEO marker in bob's sync.
        assertTrue(sync, sync.contains("59.91") && sync.contains("GEO"));
    }

    /** The phone's contacts, which hold one card. */
    public static final class Contacts extends FakeProvider {
        /**
         * Static for the same reason as MediaScanner.saved: the test writes the card before the
         * provider is registered.
         */
        static File card;

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
            // Every asset request gets the whole card file, from offset 0 to its length, whatever
            // the lookup URI names.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
        }

    }

    @Test
    public void aContactCardIsSentAndCanBeAddedByItsReceiver() throws Exception {
        Contacts.card = File.createTempFile("card", ".vcf");
        FileOutputStream out = new FileOutputStream(Contacts.card);
        // The PHOTO value is folded onto a second line starting with a space, as vCard allows, so
        // the check below on BBBB shows the continuation line was kept.
        out.write("BEGIN:VCARD\nVERSION:2.1\nFN:Carol Jones\nTEL;CELL:+4712345678\nPHOTO;ENCODING=BASE64:AAAA\n BBBB\nEND:VCARD\n".getBytes("UTF-8"));
        out.close();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        pick(4);
        // The lookup URI only has to look like a contact; the Contacts provider serves the same
        // card for any URI.
        Intent picked = new Intent().setData(Uri.parse("content://com.android.contacts/contacts/lookup/carol-key/9"));
        // Returns the picked contact to the chat with result code -1, RESULT_OK.
        returnResult(chat, -1, picked);
        String sync = sendAndSyncBob();
        assertTrue(sync, sync.contains("Carol Jones's Contact") && sync.contains("+4712345678") && sync.contains("BBBB"));

        // bob passes the card back; alice's copy offers to add it to her contacts
        String card = new JSONObject(sync).getJSONObject("m").getJSONArray("Row").getJSONArray(0).getString(10);
        String uuid = UUID.randomUUID().toString();
        // bob resends the exact attachment JSON he received, so alice's copy carries the same
        // card.
        bob.post("Message/Send", "msg.UUID", uuid, "msg.fromUserID", bob.id, "msg.Text", "", "msg.Recipients[0]", "alice",
                "msg.AttachmentType", "3", "msg.AttachmentMIME", "text/x-vcard", "msg.AttachmentJSON", card);
        // Starts alice's next sync round now instead of after its wait.
        syncNow();
        Host.waitFor("the card received", () -> dbValue("SELECT UUID FROM [Message] WHERE UUID = ?", uuid) != null);
        // The click handler is called directly with the stored message, as if its balloon were
        // tapped.
        chat.onAttachmentClicked(App.getStore().getMessage(UUID.fromString(uuid)));
        Intent add = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        // Name and phone in the insert intent come from the card's FN and TEL lines.
        assertEquals("Carol Jones", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+4712345678", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void aReceivedPictureIsDownloadedShownAndSaved() throws IOException {
        bob = new Peer(server, "bob");
        MainActivity main = signUp("alice");
        com.belrevik.igotchat.message.User me = com.belrevik.igotchat.message.User.currentOrLoad();
        me.saveReceivedMediaToRoll = false;  // kept in the app, so the app's own viewer shows it
        me.save();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A small 40x30 JPEG is enough; its byte count goes into the announced size below.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String uuid = UUID.randomUUID().toString();
        bob.upload(jpeg.toByteArray(), "msg.UUID", uuid, "msg.fromUserID", bob.id, "msg.Text", "", "msg.Recipients[0]", "alice",
                "msg.AttachmentType", "4", "msg.AttachmentMIME", "image/jpeg",
                "msg.AttachmentJSON", "{\"TYPE\":4,\"MIME\":\"image/jpeg\",\"size\":" + jpeg.size() + "}");
        syncNow();
        Host.waitFor("the message stored", () -> dbValue("SELECT UUID FROM [Message]") != null);
        chat = Robolectric.buildActivity(MessagingActivity.class, new Intent(Intent.ACTION_VIEW,
                App.getStore().getMessage(UUID.fromString(uuid)).getThreadUri(), Host.app(), MessagingActivity.class)).setup().get();
        // Waits until the stored message no longer has a pending thumb, that is, the download
        // finished.
        Host.waitFor("the download", () -> !App.getStore().getMessage(UUID.fromString(uuid)).isPendingThumb());

        MediaScanner.saved = File.createTempFile("gallery", ".jpg");
        // Registered after saved is set so the viewer's gallery save writes into that temp file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        chat.onAttachmentClicked(App.getStore().getMessage(UUID.fromString(uuid)));
        ImageViewerActivity viewer = next(chat);
        // The viewer's right nav button saves the picture to the gallery.
        clickNav(viewer, R.id.ButtonNavRight);
        Host.waitFor("the picture saved", () -> "File saved to Gallery".equals(ShadowToast.getTextOfLatestToast()));
        // A non-empty file proves bytes were written, not only that the toast appeared.
        assertTrue(MediaScanner.saved.length() > 0);
    }

    /**
     * Writes a solid bitmap of the given size as a JPEG at quality 90 and closes the file.
     */
    private static void writeJpeg(File file, int width, int height) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}

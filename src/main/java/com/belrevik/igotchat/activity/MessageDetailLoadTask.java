/*
 * Builds a MessageDetail for one message UUID in the background and shows it in a weakly held
 * MessageDetailActivity, or shows an error toast if loading threw. The detail holds the message's
 * full and thumbnail URIs and its sender. The sender gets a friendly name and photo when it is a
 * saved friend. Sent messages get their send time and a per-recipient history; pending and failed
 * ones get a label and statusInfo. loadDetail fills the message and detail fields, and
 * onPostExecute reads them.
 */
package com.belrevik.igotchat.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrevik.util.DateUtils;
import com.belrevik.android.Logger;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.database.MessageRecipientDao;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.Friend;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

final class MessageDetailLoadTask extends AsyncTask
{
  private final UUID uuid;
  private final WeakReference activityRef;
  /**
   * Captured when the task is built, and used by formatDate as the reference day for every
   * timestamp.
   */
  private Date today = DateUtils.now();
  
  private ChatMessage message;
  
  private MessageDetail detail;
  
  MessageDetailLoadTask(UUID uuid, WeakReference activityRef)
  {
    this.uuid = uuid;
    this.activityRef = activityRef;
  }
  
  protected final Object doInBackground(Object... params)
  {
    return loadDetail();
  }
  
  protected final void onPostExecute(Object result) {
    Exception error = (Exception)result;
    MessageDetailActivity activity = (MessageDetailActivity)activityRef.get();
    if ((isCancelled()) || (activity == null)) return;
    if (error == null) {
      activity.showMessage(detail);
    }
    else {
      Toast.makeText(activity, R.string.error_unexpected, Toast.LENGTH_SHORT).show();
    }
  }
  
  // Earlier days show date and time, today only the time.
  private String formatDate(Date time) {
    // The deprecated Date getters work in local time. Example with today on 5 March: 4 March
    // counts as earlier and gets date and time, 5 March gets time only. A later day of the same
    // month, such as 6 March, is also not earlier and gets time only.
    boolean earlierDay = time.getYear() != today.getYear() || time.getMonth() != today.getMonth()
      || time.getDate() < today.getDate();
    return earlierDay ? DateUtils.formatDateTime(time) : DateUtils.formatTime(time);
  }
  
  private LinkedList loadHistory(UUID uuid)
  {
    Cursor cursor = MessageRecipientDao.queryRecipients(uuid);
    try {
      LinkedList recipients = new LinkedList();
      // getColumnIndexOrThrow fails before any row is read if the query lacks one of these
      // columns.
      int colUsername = cursor.getColumnIndexOrThrow("Username");
      int colStatus = cursor.getColumnIndexOrThrow("Status");
      int colTime = cursor.getColumnIndexOrThrow("EventTimeUTC");
      int colFriendlyName = cursor.getColumnIndexOrThrow("FriendlyName");
      int colContactURI = cursor.getColumnIndexOrThrow("ContactURI");
      for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
        RecipientData rcpt = new RecipientData();
        rcpt.name = cursor.getString(colUsername);
        rcpt.status = cursor.getInt(colStatus);
        // The stored value is taken as milliseconds since the epoch and then formatted in local
        // time.
        Date local = new Date(cursor.getLong(colTime));
        rcpt.time = formatDate(local);
        // A null friendly name or contact URI leaves that RecipientData field null.
        if (!cursor.isNull(colFriendlyName)) {
          rcpt.friendlyName = cursor.getString(colFriendlyName);
        }
        if (!cursor.isNull(colContactURI)) {
          rcpt.photoUri = Uri.parse(cursor.getString(colContactURI));
        }
        recipients.add(rcpt);
      }
      return recipients;
    }
    finally {
      cursor.close();
    }
  }
  
  private Exception loadDetail()
  {
    Exception result = null;
    try {
      // Any failure from here on is logged and returned, and detail may be left partly filled;
      // onPostExecute then shows only the error toast.
      message = App.getStore().getMessage(uuid);
      detail = new MessageDetail();
      detail.uri = message.getFullUri();
      detail.thumbnailUri = message.getUri();
      
      String senderUserName = message.senderUserName;
      RecipientData sender = new RecipientData();
      sender.name = senderUserName;
      // A sender who is not a saved friend keeps only the user name, with no friendly name or
      // photo.
      Long id = FriendDao.findIdByUserName(senderUserName);
      if (id != null) {
        Friend friend = new Friend(id);
        sender.friendlyName = friend.friendlyName;
        sender.photoUri = friend.contactUri;
      }
      detail.sender = sender;
      
      // Statuses -2 and 0 show as "Pending" and -1 as "Failed". Every other status shows the send
      // time and loads the recipient history.
      switch (message.status) {
      default: 
        detail.statusText = formatDate(message.sentTime);
        detail.history = loadHistory(message.uuid);
        break;
      case -2: 
      case 0: 
        detail.statusText = "Pending";
        detail.statusInfo = message.statusInfo;
        break;
      case -1: 
        detail.statusText = "Failed";
        detail.statusInfo = message.statusInfo;
      }
      
    }
    catch (Exception ex)
    {
      Logger.error(ex);
      result = ex;
    }
    return result;
  }
}

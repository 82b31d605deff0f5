/*
 * Loads, in the background, the friends and groups a MessageRecipientActivity can choose from, and
 * passes both lists to its updateLists. Friends matching an excluded name are left out. Each
 * group's members are then read from the GroupFriend table and resolved against the friends
 * already loaded, so excluded friends never appear inside a group either. The friend and group
 * loops stop early on cancellation.
 */
package com.belrevik.igotchat.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.belrevik.util.ContactSorter;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.message.Friend;
import com.belrevik.igotchat.message.Group;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public final class RecipientLoadTask extends AsyncTask
{
  public RecipientLoadTask(MessageRecipientActivity activity, String[] excluded)
  {
    // A null excluded array leaves every friend in.
    excludedNames = excluded;
    activityRef = new WeakReference(activity);
  }
  


  private WeakReference activityRef;
  

  private String[] excludedNames;
  

  /**
   * Both lists are filled on the worker thread in doInBackground and read afterwards in
   * onPostExecute.
   */
  private LinkedList friends = new LinkedList();
  
  private LinkedList groups = new LinkedList();
  
  protected final Object doInBackground(Object... params) {
    // Friends must be loaded first, because loadGroupFriends resolves member ids by searching this
    // list.
    friends = loadFriends();
    groups = loadGroups();
    
    for (Group group : (LinkedList<Group>)groups) {
      group.friends = loadGroupFriends(group.id);
    }
    
    return null;
  }
  


  protected final void onPostExecute(Object result)
  {
    MessageRecipientActivity activity = 
      (MessageRecipientActivity)activityRef.get();
    if ((activity != null) && (!isCancelled()) && (!activity.isFinishing())) {
      activity.updateLists(friends, groups);
    }
  }
  



  private LinkedList loadFriends()
  {
    LinkedList items = new LinkedList();
    Cursor cursor = FriendDao.queryAll();
    try {
      // On cancellation the loop stops and returns the friends read so far.
      for (boolean ok = cursor.moveToFirst(); (ok) && (!isCancelled()); ok = cursor.moveToNext()) {
        Friend item = new Friend(cursor);
        if (!isExcluded(item.userName)) {
          items.add(item);
        }
      }
      return items;
    }
    finally {
      cursor.close();
    }
  }
  




  private boolean isExcluded(String name)
  {
    boolean ret = false;
    if (excludedNames != null) {
      for (int ix = 0; ix < excludedNames.length; ix++) {
        // Names are matched with ContactSorter.compare rather than equals; a result of 0 counts as
        // the same name.
        if (ContactSorter.compare(name, excludedNames[ix]) == 0) {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }
  


  private LinkedList loadGroups()
  {
    LinkedList items = new LinkedList();
    Cursor cursor = Group.queryAll();
    try {
      for (boolean ok = cursor.moveToFirst(); (ok) && (!isCancelled()); ok = cursor.moveToNext()) {
        Group group = new Group(cursor);
        items.add(group);
      }
      return items;
    }
    finally {
      cursor.close();
    }
  }
  


  private LinkedList loadGroupFriends(long groupId)
  {
    LinkedList items = new LinkedList();
    // Each row holds one FriendID, and the group id is bound as a query parameter.
    Cursor cursor = App.chatDatabase.rawQuery("SELECT FriendID FROM [GroupFriend] WHERE GroupID = ?", groupId);
    try {
      for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()) {
        long id = cursor.getLong(0);
        Friend item = findFriendById(id);
        // Ids not found among the loaded friends, including excluded ones, are dropped from the
        // group.
        if (item != null) {
          items.add(item);
        }
      }
      return items;
    }
    finally {
      cursor.close();
    }
  }
  


  private Friend findFriendById(long id)
  {
    Friend ret = null;
    // A linear scan over all loaded friends; it stops at the first friend with a matching id.
    for (Iterator iterator = friends.iterator(); iterator.hasNext();) {
      Friend item = (Friend)iterator.next();
      if (item.id == id) {
        ret = item;
        break;
      }
    }
    return ret;
  }
}

/*
 * Stores named groups of friends in the GROUPS table and their members in GroupFriend, and keeps a
 * static, sorted list of every group name for prefix matching and uniqueness checks. The name
 * checks only see names once loadNames has run. An instance is built empty, from an id (name and
 * members loaded), or from a cursor row (name only). save writes the group row and replaces its
 * member links in one transaction, then updates the name list. delete and deleteAll rebuild the
 * list and notify observers of groupsUri.
 */
package com.belrevik.igotchat.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belrevik.util.ContactSorter;
import com.belrevik.util.IndexRange;
import com.belrevik.util.IoUtils;
import com.belrevik.igotchat.R;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.database.FriendDao;
import com.belrevik.igotchat.database.FriendNameCache;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public final class Group implements Selectable
{
   public static final Uri groupsUri = Uri.withAppendedPath(App.CONTENT_URI, "GROUPS");
   /**
    * Kept in ContactSorter order so that findRange and indexOf can search it. It is empty until
    * loadNames runs.
    */
   private static final Vector cachedNames = new Vector();

   public Long id;
   public String name;
   public LinkedList friends;
   private boolean dirty = false;

   /**
    * Appends to the cache without clearing it, so a second direct call duplicates every name;
    * reloadNames clears first. The sort must use ContactSorter so findRange and indexOf see
    * the same ordering.
    */
   public static void loadNames()
   {
      System.currentTimeMillis();

      Cursor cursor = App.chatDatabase.query("GROUPS", new String[]
      { "Name" }, null);
      try
      {
         for (boolean first = cursor.moveToFirst(); first; first = cursor.moveToNext())
         {
            cachedNames.add(cursor.getString(0));
         }
         ContactSorter.sort(cachedNames);
      }
      finally
      {
         cursor.close();
      }
   }

   public static final void delete(long groupId)
   {
      // The member links are removed before the group row itself.
      App.chatDatabase.deleteWhere("[GroupFriend]", "GroupID" + "=?", new Object[]
      { Long.valueOf(groupId) });
      App.chatDatabase.deleteById("GROUPS", groupId);

      // The whole list is rebuilt from the table instead of removing one name.
      reloadNames();
      App.notifyChanged(groupsUri);
   }

   public static final void deleteAll()
   {
      App.chatDatabase.execSql("DELETE FROM [GroupFriend]");
      App.chatDatabase.execSql("DELETE FROM [Groups]");

      reloadNames();
      App.notifyChanged(groupsUri);
   }

   /**
    * Returns null, not an empty list, when nothing matches. bounds.last is inclusive.
    */
   public static LinkedList getNamesMatching(String pattern)
   {
      System.currentTimeMillis();

      IndexRange bounds = ContactSorter.findRange(cachedNames, pattern);
      if (bounds != null)
      {
         LinkedList result = new LinkedList();
         for (int i = bounds.first; i <= bounds.last; i++)
         {
            result.add((String)cachedNames.get(i));
         }

         return result;
      }

      return null;
   }

   public static boolean containsName(String name)
   {
      // A result of -1 means the name is absent under ContactSorter's comparison.
      return ContactSorter.indexOf(cachedNames, name) != -1;
   }

   private static void reloadNames()
   {
      cachedNames.clear();
      loadNames();
   }

   public static Cursor queryAll()
   {
      return App.chatDatabase.queryOrdered("GROUPS", null, "Name");
   }


   /**
    * Returns 0 when the name can be used, or else the string resource of the first failed check:
    * empty, then taken by a friend or another group, then equal to the current user's name.
    */
   public static int validateName(String groupName)
   {
      if ((groupName == null) || (groupName.length() == 0))
         return R.string.error_required;
      if ((FriendNameCache.isKnownName(groupName)) || (containsName(groupName)))
         return R.string.error_name_taken;

      // With nobody logged in this is null and the own-name check is skipped.
      User user = User.currentOrLoad();
      if (user != null && ContactSorter.compare(user.userName, groupName) == 0)
         return R.string.error_name_taken;

      return 0;
   }

   public Group()
   {
      friends = new LinkedList();
      name = "";
   }

   public Group(long id)
   {
      friends = new LinkedList();
      this.id = Long.valueOf(id);
      name = IoUtils.readFirstString(App.chatDatabase.query("GROUPS", new String[]
      { "Name" }, "[_id]=?", new Object[]
      { Long.valueOf(id) }));

      Cursor cursor = FriendDao.queryByGroup(id);
      try
      {
         boolean first = cursor.moveToFirst();
         while (first)
         {
            friends.add(new Friend(cursor));
            first = cursor.moveToNext();
         }
      }
      finally
      {
         cursor.close();
      }
   }

   /**
    * Only id and name are read and friends stays empty, so calling save on such an instance
    * deletes every GroupFriend row of the group.
    */
   public Group(Cursor cursor)
   {
      friends = new LinkedList();
      id = Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
      name = cursor.getString(cursor.getColumnIndex("Name"));
   }

   public final void save()
   {
      // The current stored name is read before writing so it can be swapped out of the cache
      // afterwards. For a new group it stays null.
      String oldName = null;
      if (id != null)
      {
         oldName = IoUtils.readFirstString(App.chatDatabase.query("GROUPS", new String[]
         { "Name" }, "[_id]=?", new Object[]
         { Long.valueOf(id.longValue()) }));
      }

      ContentValues values = new ContentValues();
      values.put("Name", name);

      SQLiteDatabase db = App.chatDatabase.getWritableDatabase();
      // Locking on the database object makes this save wait for any other code holding the same
      // lock.
      synchronized (db)
      {
         try
         {
            db.beginTransaction();

            if (id == null)
            {
               // The generated row id is kept, so a later save on this instance takes the update
               // branch.
               id = Long.valueOf(db.insertOrThrow("GROUPS", null, values));
            }
            else
            {
               db.update("GROUPS", values, "[_id]=?", new String[]
               { id.toString() });
            }

            // Membership is replaced outright: every old link is deleted and one row is inserted
            // for each friend in the list.
            db.delete("GroupFriend", "[GroupID]=?", new String[]
            { id.toString() });

            // The values object is reused: GroupID is set once and FriendID is overwritten on each
            // pass.
            values.clear();
            values.put("GroupID", Long.valueOf(id.longValue()));
            for (Iterator iterator = friends.iterator(); iterator.hasNext();)
            {
               Friend friend = (Friend)iterator.next();

               values.put("FriendID", Long.valueOf(friend.id.longValue()));

               db.insertOrThrow("GROUPFRIEND", null, values);
            }

            // If insertOrThrow fails, this line is skipped, endTransaction rolls everything back,
            // and the exception also skips the cache update below.
            db.setTransactionSuccessful();
         }
         finally
         {
            db.endTransaction();
         }
      }

      // For example, renaming "Work" to "Team" removes "Work", adds "Team" and sorts again so
      // findRange still works.
      cachedNames.remove(oldName);
      cachedNames.add(name);
      ContactSorter.sort(cachedNames);
   }

   /**
    * Holds the selection state set through setSelected. Nothing else in this class changes it.
    */
   public final boolean isDirty()
   {
      return dirty;
   }

   @Override
   public final void setSelected(boolean selected)
   {
      dirty = selected;
   }
}

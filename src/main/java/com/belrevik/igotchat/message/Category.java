/*
 * Loads the rows of the Category table from the icon database into a static list on first use and
 * answers lookups by id from that list. loadAll fills the cache once, and findById calls it when
 * needed before scanning. Nothing in this class resets the cache, so later calls reuse the list
 * built the first time.
 */
package com.belrevik.igotchat.message;

import android.database.Cursor;

import com.belrevik.igotchat.core.App;

import java.util.Iterator;
import java.util.LinkedList;

public final class Category
{
   public long categoryId;
   public String description;
   public String iconFileName;
   private int sortOrder;
   public String directoryName;
   private int directoryType;

   /**
    * Null until the first loadAll succeeds. Callers get this same list object back, so adding to
    * or removing from it changes the cache.
    */
   private static LinkedList cachedCategories;

   public static LinkedList loadAll()
   {
      if (cachedCategories == null)
      {
         LinkedList result = new LinkedList();
         // SortOrder is passed as the ordering argument, so the list keeps the order the query
         // returns.
         Cursor cursor = App.iconDatabase.queryOrdered("Category", null, "SortOrder");
         try
         {
            // An empty table makes moveToFirst return false, so an empty list is cached and the
            // table is not queried again.
            boolean first = cursor.moveToFirst();
            while (first)
            {
               result.add(new Category(cursor));

               first = cursor.moveToNext();
            }
         }
         finally
         {
            // If building a Category throws, the cursor is still closed and the cache stays null,
            // so the next call queries again.
            cursor.close();
         }
         cachedCategories = result;
      }
      return cachedCategories;
   }

   public static Category findById(long categoryId)
   {
      if (cachedCategories == null)
         loadAll();

      // The scan is linear and returns the first match, or null when no category has the id.
      for (Iterator iterator = cachedCategories.iterator(); iterator.hasNext();)
      {
         Category c = (Category)iterator.next();
         if (c.categoryId == categoryId)
            return c;
      }
      return null;
   }

   /**
    * The cursor must already sit on a row, and each column is looked up by name.
    */
   private Category(Cursor cursor)
   {
      this.categoryId = cursor.getLong(cursor.getColumnIndex("CategoryID"));
      this.description = cursor.getString(cursor.getColumnIndex("Description"));
      this.iconFileName = cursor.getString(cursor.getColumnIndex("IconFileName"));
      this.sortOrder = cursor.getInt(cursor.getColumnIndex("SortOrder"));
      this.directoryName = cursor.getString(cursor.getColumnIndex("DirectoryName"));
      this.directoryType = cursor.getInt(cursor.getColumnIndex("DirectoryType"));
   }
}

package com.belrevik.igotchat.message;

import com.belrevik.android.database.MessageThreadDao;
import com.belrevik.igotchat.task.CacheCleaner;

import java.util.LinkedList;

final class SaveGroupsTask extends CacheCleaner
{
   private final LinkedList groups;
   private ThreadManager owner;

   SaveGroupsTask(ThreadManager owner, LinkedList groups)
   {
      super();
      this.owner = owner;
      this.groups = groups;
   }

   /**
    * Archives the threads before the base cleanup runs.
    */
   @Override
   public final void run()
   {
      MessageThreadDao.archiveThreads(this.groups);
      super.run();
   }
}

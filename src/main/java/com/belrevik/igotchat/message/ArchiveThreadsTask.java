/*
 * A CacheCleaner whose run first archives the given threads through MessageThreadDao and then
 * performs the base cleanup, on whatever thread runs it.
 */
package com.belrevik.igotchat.message;

import com.belrevik.android.database.MessageThreadDao;
import com.belrevik.igotchat.task.CacheCleaner;

import java.util.LinkedList;

final class ArchiveThreadsTask extends CacheCleaner
{
   private final LinkedList threads;
   private ThreadManager owner;

   ArchiveThreadsTask(ThreadManager owner, LinkedList threads)
   {
      super();
      this.owner = owner;
      this.threads = threads;
   }

   /**
    * Archives the threads before the base cleanup runs.
    */
   @Override
   public final void run()
   {
      MessageThreadDao.archiveThreads(this.threads);
      super.run();
   }
}

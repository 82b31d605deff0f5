/*
 * Updates a ConversationListActivity's adapter from messages posted to this handler. Message 1
 * carries new chat messages. If any of them belongs to a thread the adapter does not hold, the
 * active threads are reloaded, sorted with ThreadComparator and swapped in. Otherwise the existing
 * rows are only redrawn. Message 4 removes the listed conversations. Any other code is ignored.
 */
package com.belrevik.igotchat.activity;

import android.os.Handler;
import android.os.Message;

import com.belrevik.util.ContactSorter;
import com.belrevik.android.Logger;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.message.ChatException;
import com.belrevik.igotchat.message.ChatMessage;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.ThreadComparator;
import com.belrevik.igotchat.message.ThreadManager;

import java.util.LinkedList;

final class ConversationListHandler
  extends Handler
{
  private ConversationListActivity activity;
  
  ConversationListHandler(ConversationListActivity activity)
  {
    this.activity = activity;
  }
  
  public final void handleMessage(Message msg)
  {
    // Once the activity is finishing, every message is dropped, so a closing screen's adapter is
    // left untouched.
    if (!activity.isFinishing()) {
      switch (msg.what)
      {
      default: 
        break;
      
      case 1: 
        LinkedList items = (LinkedList)msg.obj;
        ThreadManager manager = App.getStore();
        try {
          LinkedList current = activity.adapter.getItems();
          // Reload the thread list when a message belongs to a thread not shown yet
          boolean add = false;
          for (ChatMessage item : (LinkedList<ChatMessage>)items) {
            try {
              // A message whose thread lookup throws ChatException is skipped, so one bad message
              // does not stop the check of the rest.
              MessageThread thread = manager.getThread(item.getThreadId());
              // A null current list counts as not holding the thread, which forces a reload.
              if ((current != null) && (current.contains(thread))) {
                continue;
              }
              add = true;
            }
            catch (ChatException ignored) {}
          }
          

          // A reload replaces the whole list and invalidates the view; otherwise
          // notifyDataSetChanged just redraws the rows already bound.
          if (add) {
            LinkedList threads = App.getStore().getActiveThreads();
            ContactSorter.sort(threads, new ThreadComparator());
            activity.adapter.setItems(threads);
            activity.adapter.notifyDataSetInvalidated();
          }
          else {
            activity.adapter.notifyDataSetChanged();
          }
          
          break;
        }
        catch (ChatException ex)
        {
          // A failure to read the active threads is logged and rethrown unchecked out of
          // handleMessage.
          Logger.error(ex);
          throw new RuntimeException(ex); }
      // Carries the archived threads to take out of the current items.
      case 4: 
        LinkedList messages = (LinkedList)msg.obj;
        activity.adapter.removeConversations(messages);
        activity.adapter.notifyDataSetInvalidated();
        break;
      }
      
    }
  }
}

/*
 * Keeps thread and message objects in memory in front of MessageThreadDao. Threads are cached
 * strongly by id and loaded all at once whenever that cache is empty. Messages are cached by uuid
 * through soft references, so the collector may drop them and they are reread on demand. getThread
 * is the gate for most lookups and refuses threads that are unknown or not live. sendMessage picks
 * or creates a thread, records recipients and failures, and saves through saveMessage, which adds
 * new ids to the caches.
 */
package com.belrevik.igotchat.message;

import com.belrevik.android.database.MessageThreadDao;
import com.belrevik.igotchat.core.App;
import com.belrevik.util.ContactSorter;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadManager
{
    private static final String TAG = ThreadManager.class.getSimpleName();

    private MessageThreadDao threadDao = new MessageThreadDao();

    /**
     * Maps thread id to MessageThread. An empty map triggers a full reload, and nothing in this
     * class removes entries.
     */
    private ConcurrentHashMap threadCache = new ConcurrentHashMap();
    /**
     * Maps message uuid to a SoftReference of a ChatMessage; a key can be present while its
     * reference has been cleared.
     */
    private ConcurrentHashMap messageCache = new ConcurrentHashMap();

    /**
     * An empty list does nothing. Otherwise every thread gets the same current time through
     * setArchivedTime, event 4 is dispatched, and the save runs on a new thread so the caller does
     * not wait for it.
     */
    public final void archiveThreads(LinkedList list)
    {
        if(list.size() == 0)
        {
            return;
        } else
        {
            long currentTimeMillis = System.currentTimeMillis();

            for(Iterator iterator = list.iterator(); iterator.hasNext();)
                ((MessageThread)iterator.next()).setArchivedTime(currentTimeMillis);

            App.notifier.dispatchMessage(4, list);
            new Thread(new ArchiveThreadsTask(this, list)).start();
            return;
        }
    }

    /**
     * A missing entry or a cleared reference is read from the database and cached, even when the
     * result is null. A message whose thread is unknown or not live gives null, but it stays
     * cached.
     */
    public final ChatMessage getMessage(UUID uuid)
    {
        ChatMessage message = null;
        SoftReference reference = (SoftReference)messageCache.get(uuid);
        ChatMessage cached;

        if(reference != null)
            cached = (ChatMessage)reference.get();
        else
            cached = null;
        if(cached == null)
        {
            cached = MessageThreadDao.findMessage(uuid);
            messageCache.put(uuid, new SoftReference(cached));
        }

        try
        {
            if(cached != null)
                getThread(cached.getThreadId());
            message= cached;
        }
        catch(ChatException ignored) { }

    return message;
}

    /**
     * Looks up each uuid from findOutgoingUuids through getMessage, so entries whose thread is not
     * live come back as null.
     */
    public final ChatMessage[] getAllMessages() {
        LinkedList list = MessageThreadDao.findOutgoingUuids();
        int size = list.size();
        ChatMessage[] messages = new ChatMessage[size];

        for (int i = 0; i < size; i++) {
            messages[i] = getMessage((UUID) list.get(i));
        }

        return messages;
    }

    public final LinkedList getThreadMessages(long threadId) throws ChatException
    {
        // Called first so that an unknown or non-live thread throws before any query runs.
        getThread(threadId);
        return MessageThreadDao.findMessagesByThread(threadId, messageCache);
    }

    /**
     * A thread counts as live only while isLive() is true. Checked exceptions, including
     * WrappedChatException from getActiveThreads, leave here through rethrowUnchecked as the
     * declared ChatException.
     */
    public final MessageThread getThread(Long threadId) throws ChatException {
        try {
            if (threadCache.size() == 0) {
                getActiveThreads();
            }

            // A null threadId makes ConcurrentHashMap throw NullPointerException here.
            if (!threadCache.containsKey(threadId)) {
                throw new ThreadStateException(String.format("Thread [%d] does not exist", threadId));
            }
            MessageThread thread = (MessageThread) threadCache.get(threadId);
            if (!thread.isLive()) {
                throw new ThreadStateException(String.format("Thread [%d] is not alive", threadId));
            }

            return thread;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Returns the first live thread whose recipient key compares equal to recipients under
     * ContactSorter, or null. A ChatException from getThread also gives null.
     */
    public final synchronized MessageThread findThread(String recipients)
    {
        MessageThread thread = null;
        try {
            for(Iterator iterator = getActiveThreads().iterator(); iterator.hasNext();)
            {
                MessageThread candidate = (MessageThread)iterator.next();
                if(candidate.isLive() && ContactSorter.compare(recipients, candidate.getRecipientsCopy().getKey()) == 0)
                {
                    thread = getThread(candidate.id);
                    break;
                }
            }
        } catch (ChatException ex) {
        }

        return thread;
    }

    /**
     * Fills the cache from the database only when it is empty, then returns just the live threads.
     * Threads that stop being live stay cached.
     */
    public final synchronized LinkedList getActiveThreads()
        throws WrappedChatException
    {
        if(threadCache.size() == 0)
        {
            for(Iterator iterator = MessageThreadDao.loadThreads().iterator(); iterator.hasNext();)
            {
                MessageThread thread = (MessageThread)iterator.next();
                threadCache.put(thread.id, thread);
            }

        }
        LinkedList live = new LinkedList();
        for(Iterator cached = threadCache.values().iterator(); cached.hasNext();)
        {
            MessageThread thread = (MessageThread)cached.next();
            if(thread.isLive())
                live.add(thread);
        }

        return live;
    }

    /**
     * The ids are noted before the DAO save, and an id that changed means a new row, so that
     * object is added to its cache. Afterwards the message must carry a thread id, or a
     * RuntimeException follows.
     */
    public final synchronized void saveMessage(ChatMessage message, MessageThread thread) throws DataAccessException
    {
        Long threadIdBefore = thread.id;
        Long messageIdBefore = message.id;
        MessageThreadDao.saveMessage(message, thread);
        if(!thread.id.equals(threadIdBefore))
            threadCache.put(thread.id, thread);
        if(!message.id.equals(messageIdBefore))
            messageCache.put(message.uuid, new SoftReference(message));
        if(message.getThreadId() == null)
            throw new RuntimeException("Message has NULL Thread ID");
        else
            return;
    }

    public final synchronized void saveThread(MessageThread thread)
    {
        Long idBefore = thread.id;
        MessageThreadDao.saveThread(thread);
        // Only a thread saved for the first time (null id before the save) is added to the cache.
        if(idBefore == null)
            threadCache.put(thread.id, thread);
    }

    /**
     * Checks the soft cache first, and asks the database when the entry is missing or its
     * reference has been cleared.
     */
    public final boolean hasMessage(UUID uuid)
    {
        ChatMessage message;

        if(messageCache.containsKey(uuid))
            message = (ChatMessage)((SoftReference)messageCache.get(uuid)).get();
        else
            message = null;

        return message != null || MessageThreadDao.messageExists(uuid);
    }

    /**
     * Purges archived threads through the DAO only; the in-memory caches are left as they are.
     */
    public static void clearCache()
    {
        MessageThreadDao.purgeArchivedThreads();
    }

    /**
     * Thread choice: the thread of the replied-to message, else a live thread matching the
     * recipients, else a new MessageThread. The recipients are added in every case.
     */
    public final synchronized void sendMessage(ChatMessage message, String recipients) throws DataAccessException {
        ChatMessage repliedTo;

        if (message.replyUuid != null) {
            repliedTo = getMessage(message.replyUuid);
        } else {
            repliedTo = null;
        }
        MessageThread messageThread = null;
        try {
            if (repliedTo == null) {
                messageThread = findThread(recipients);
            } else {
                messageThread = getThread(repliedTo.getThreadId());
            }
        } catch (ChatException ex) {
        }
        if (messageThread == null) {
            messageThread = new MessageThread();
        }

        for (String name : (List<String>) MessageList.split(recipients)) {
            messageThread.addRecipient(new Recipient(name));
        }
        // For status 2, statusInfo is split as a recipient list. Each name is marked invalid on
        // the thread, and statusInfo is then rewritten as a readable notice that starts with the
        // same names.
        if (message.status == 2) {
            for (String name : (List<String>) MessageList.split(message.statusInfo)) {
                messageThread.markRecipientInvalid(name);
            }
            message.statusInfo = String.format("Could not deliver message to: %s", message.statusInfo);
        }
        saveMessage(message, messageThread);
    }

    /**
     * Throws any Throwable unchanged through an unchecked cast; the return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

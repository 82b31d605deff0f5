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

/**
 * Caches threads by id and messages by UUID in front of MessageThreadDao. The thread cache is
 * filled from loadThreads on first use. Messages are held through SoftReference so the GC can drop
 * them, and a cleared entry is fetched again.
 */
public class ThreadManager
{
    private static final String TAG = ThreadManager.class.getSimpleName();

    private MessageThreadDao threadDao = new MessageThreadDao();

    private ConcurrentHashMap threadCache = new ConcurrentHashMap();
    private ConcurrentHashMap messageCache = new ConcurrentHashMap();

    /**
     * An empty list does nothing. Otherwise every thread gets the same current time through
     * setThreadId, event 4 is dispatched, and the save runs on a new thread so the caller does not
     * wait for it.
     */
    public final void publishEvents(LinkedList list)
    {
        if(list.size() == 0)
        {
            return;
        } else
        {
            long currentTimeMillis = System.currentTimeMillis();
            Thread thread;

            for(Iterator iterator = list.iterator(); iterator.hasNext();
                ((MessageThread)iterator.next()).setThreadId(currentTimeMillis));

            App.notifier.dispatchMessage(4, list);
            thread = new Thread(new SaveGroupsTask(this, list));
            thread.start();
            return;
        }
    }

    /**
     * Serves the soft cache first, then the DAO. A ChatException thrown from getThread is caught
     * here, so a message whose thread is unknown or not live yields null.
     */
    public final ChatMessage getMessage(UUID uuid)
    {
        ChatMessage chatmessage = null;
        SoftReference softreference = (SoftReference)messageCache.get(uuid);
        ChatMessage chatmessage1;

        if(softreference != null)
            chatmessage1 = (ChatMessage)softreference.get();
        else
            chatmessage1 = null;
        if(chatmessage1 == null)
        {
            chatmessage1 = MessageThreadDao.findMessage(uuid);
            // A miss is wrapped as well. Its get() returns null, so the next call queries the DAO
            // again.
            messageCache.put(uuid, new SoftReference(chatmessage1));
        }

        try
        {
            // getThread throws ChatException
            if(false)
                throw (ChatException)null;
            if(chatmessage1 != null)
                getThread(chatmessage1.getThreadId());
            chatmessage= chatmessage1;
        }
        catch(ChatException chatexception) { }

    return chatmessage;
}

    /**
     * Entries can be null wherever getMessage yields null for a UUID.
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

    public final LinkedList getThreadMessages(long l) throws ChatException
    {
        // Called only to throw ThreadStateException when the thread is unknown or not live, before
        // the messages are queried.
        getThread(l);
        return MessageThreadDao.findMessagesByThread(l, messageCache);
    }

    /**
     * A thread counts as live only while isNew() is true. Checked exceptions, including
     * WrappedChatException from getActiveThreads, leave here through rethrowUnchecked as the
     * declared ChatException.
     */
    public final MessageThread getThread(Long threadId) throws ChatException {
        try {
            // An empty cache means not loaded yet. With no threads stored, every call loads again.
            if (threadCache.size() == 0) {
                getActiveThreads();
            }

            if (!threadCache.containsKey(threadId)) {
                throw new ThreadStateException(String.format("Thread [%d] does not exist", threadId));
            }
            MessageThread messagethread = (MessageThread) threadCache.get(threadId);
            if (!messagethread.isNew()) {
                throw new ThreadStateException(String.format("Thread [%d] is not alive", threadId));
            }

            return messagethread;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Returns the first live thread whose recipient key compares equal to s under ContactSorter,
     * or null. A ChatException from getThread also gives null.
     */
    public final synchronized MessageThread findThread(String s)
    {
        MessageThread messagethread = null;
        try {
            for(Iterator iterator = getActiveThreads().iterator(); iterator.hasNext();)
            {
                MessageThread messagethread1 = (MessageThread)iterator.next();
                if(messagethread1.isNew() && ContactSorter.compare(s, messagethread1.getRecipientsCopy().getKey()) == 0)
                {
                    messagethread = getThread(messagethread1.id);
                    break;
                }
            }
        } catch (ChatException ex) {
        }

        return messagethread;
    }

    /**
     * Loads all threads only while the cache is empty. The returned list is new and holds live
     * threads in map iteration order, with no sort.
     */
    public final synchronized LinkedList getActiveThreads()
        throws WrappedChatException
    {
        if(threadCache.size() == 0)
        {
            MessageThread messagethread;

            // The loop body assigns the thread and the update clause caches it.
            for(Iterator iterator = MessageThreadDao.loadThreads().iterator(); iterator.hasNext(); threadCache.put(messagethread.id, messagethread))
                messagethread = (MessageThread)iterator.next();

        }
        LinkedList linkedlist = new LinkedList();
        for(Iterator iterator1 = threadCache.values().iterator(); iterator1.hasNext();)
        {
            MessageThread messagethread1 = (MessageThread)iterator1.next();
            if(messagethread1.isNew())
                linkedlist.add(messagethread1);
        }

        return linkedlist;
    }

    /**
     * The ids are taken before the DAO call. An id that differs afterwards marks a newly stored
     * object, and only those are added to the caches.
     */
    public final synchronized void saveMessage(ChatMessage chatmessage, MessageThread messagethread) throws DataAccessException
    {
        Long long1 = messagethread.id;
        Long long2 = chatmessage.id;
        MessageThreadDao.saveMessage(chatmessage, messagethread);
        if(!messagethread.id.equals(long1))
            threadCache.put(messagethread.id, messagethread);
        if(!chatmessage.id.equals(long2))
            messageCache.put(chatmessage.uuid, new SoftReference(chatmessage));
        // Checked after the write, so the stored row stays when this throws.
        if(chatmessage.getThreadId() == null)
            throw new RuntimeException("Message has NULL Thread ID");
        else
            return;
    }

    /**
     * Only a thread that had no id before the save is added to the cache.
     */
    public final synchronized void saveThread(MessageThread messagethread)
    {
        Long long1 = messagethread.id;
        MessageThreadDao.saveThread(messagethread);
        if(long1 == null)
            threadCache.put(messagethread.id, messagethread);
    }

    /**
     * A live soft-cache entry answers true without touching the database. A cleared or absent one
     * falls back to the DAO.
     */
    public final boolean hasMessage(UUID uuid)
    {
        ChatMessage chatmessage;
        boolean messageexists;

        if(messageCache.containsKey(uuid))
            chatmessage = (ChatMessage)((SoftReference)messageCache.get(uuid)).get();
        else
            chatmessage = null;
        if(chatmessage != null)
            messageexists = true;
        else
            messageexists = MessageThreadDao.messageExists(uuid);

        return messageexists;
    }

    /**
     * Purges archived threads in the DAO only. The caches of ThreadManager instances are left as
     * they are.
     */
    public static void clearCache()
    {
        MessageThreadDao.purgeArchivedThreads();
    }

    /**
     * Thread choice: the thread of the replied-to message, else a live thread matching the
     * recipients in s, else a new MessageThread. The recipients from s are added in every case.
     */
    public final synchronized void sendMessage(ChatMessage chatmessage, String s) throws DataAccessException {
        ChatMessage chatmessage1;

        if (chatmessage.replyUuid != null) {
            chatmessage1 = getMessage(chatmessage.replyUuid);
        } else {
            chatmessage1 = null;
        }
        MessageThread messageThread = null;
        try {
            // getThread throws ChatException
            if (false) {
                throw (ChatException) null;
            }
            if (chatmessage1 == null) {
                messageThread = findThread(s);
            } else {
                messageThread = getThread(chatmessage1.getThreadId());
            }
        } catch (ChatException ex) {
        }
        if (messageThread == null) {
            messageThread = new MessageThread();
        }

        for (String name : (List<String>) MessageList.split(s)) {
            messageThread.addRecipient(new Recipient(name));
        }
        if (chatmessage.status == 2) {
            for (String name : (List<String>) MessageList.split(chatmessage.statusInfo)) {
                messageThread.markRecipientsRead(name);
            }
            // Rewritten only after the raw name list above has been split and used.
            chatmessage.statusInfo = String.format("Could not deliver message to: %s", chatmessage.statusInfo);
        }
        saveMessage(chatmessage, messageThread);
    }

    /**
     * T is inferred as RuntimeException at the call sites and the cast is erased, so any Throwable
     * leaves without a throws clause. The return type lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

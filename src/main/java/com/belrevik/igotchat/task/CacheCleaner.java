package com.belrevik.igotchat.task;

import com.belrevik.android.Logger;
import com.belrevik.igotchat.core.App;
import com.belrevik.igotchat.core.AppPaths;
import com.belrevik.igotchat.message.MessageThread;
import com.belrevik.igotchat.message.ThreadManager;

import java.io.File;
import java.util.LinkedList;

public class CacheCleaner implements Runnable {

    @Override
    public void run() {
        try {

            ThreadManager.clearCache();

            // Find attachment directories that belong to no active thread.
            LinkedList<String> deadDirectories = new LinkedList<String>();
            // Start with every thread directory, then drop those of active threads; what remains
            // is deleted, except the files of active threads kept below.
            for (String name : AppPaths.threadsDir.list()) {
                deadDirectories.add(name);
            }

            LinkedList<Long> activeIds = new LinkedList<Long>();
            for (MessageThread thread : (LinkedList<MessageThread>) App.getStore().getActiveThreads()) {
                deadDirectories.remove(thread.id.toString());
                activeIds.add(thread.id);
            }

            for (String directoryname : deadDirectories) {

                File deadDir = new File(AppPaths.threadsDir, directoryname);
                // A plain file "<thread id>-<uuid>.<ext>" stays while its thread is active, or
                // when its id is 0 (a message not yet in a thread).
                if (deadDir.isFile() && directoryname.indexOf('-') > 0) {
                    try {
                        Long id = Long.valueOf(directoryname.substring(0, directoryname.indexOf('-')));
                        if (id.longValue() == 0 || activeIds.contains(id)) {
                            continue;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                File[] attachments = deadDir.listFiles();
                if (attachments != null) {
                    // File.delete removes only empty directories, so the files inside go first.
                    for (File attachment : attachments) {
                        attachment.delete();
                    }
                }

                deadDir.delete();
            }

        } catch (Exception ex) {
            Logger.error(ex);
            // Errors are logged, then rethrown unchecked so the caller sees the failure.
            throw new RuntimeException(ex);
        }
    }

}

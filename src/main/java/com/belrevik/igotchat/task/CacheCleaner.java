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
            // is deleted.
            for (String name : AppPaths.threadsDir.list()) {
                deadDirectories.add(name);
            }

            for (MessageThread thread : (LinkedList<MessageThread>) App.getStore().getActiveThreads()) {
                deadDirectories.remove(thread.id.toString());
            }

            for (String directoryname : deadDirectories) {

                File deadDir = new File(AppPaths.threadsDir, directoryname);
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

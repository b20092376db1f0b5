package onyx.core.util;

import java.util.concurrent.ThreadFactory;

public class ImageCacheManager$ThreadCreator implements ThreadFactory {

    private static int count = 1;

    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        // One step above minimum priority, so thumbnail work yields to UI and print threads.
        t.setPriority(Thread.MIN_PRIORITY + 1);
        // Daemon threads do not keep the JVM alive at shutdown.
        t.setDaemon(true);
        // count is not synchronized, so names can repeat if threads are created concurrently.
        t.setName("Thumbnail Creation Thread " + count++);
        return t;
    }
}

/*
 * Runs tasks on one shared cached pool, which starts threads as needed and reuses ones that have
 * been idle for less than 60 seconds.
 */
package core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}

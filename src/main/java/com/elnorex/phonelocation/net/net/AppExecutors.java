/*
 * One shared cached thread pool for blocking HTTP calls; it reuses idle threads and makes new ones
 * on demand, so calls never wait in a queue.
 */
package com.elnorex.phonelocation.net.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static final ExecutorService NETWORK_IO = Executors.newCachedThreadPool();

    public static void runNetworkIO(Runnable task) {
        NETWORK_IO.execute(task);
    }
}

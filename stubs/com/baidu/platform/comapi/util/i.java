/*
 * Stand-in for the Baidu map SDK, which no registry serves: b() is the map's worker, one background (daemon) thread that runs tasks in order.
 */
package com.baidu.platform.comapi.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class i {
    private static final Executor WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "map-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor b() {
        return WORKER;
    }
}

/*
 * Stand-in for the Baidu map SDK, which no registry serves: the engine's messages, sent to the handlers registered for their id. dispatchMessage(what, arg1, arg2)
 * is how the engine (or a test) sends one; it is queued on each handler's looper.
 */
package com.baidu.platform.comjni.engine;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageProxy {
    private static final Map<Integer, List<Handler>> handlers = new HashMap<>();

    public static synchronized void registerMessageHandler(int id, Handler handler) {
        handlers.computeIfAbsent(id, k -> new ArrayList<>()).add(handler);
    }

    public static synchronized void unRegisterMessageHandler(int id, Handler handler) {
        List<Handler> list = handlers.get(id);
        if (list != null) {
            list.remove(handler);
        }
    }

    public static synchronized void dispatchMessage(int what, int arg1, int arg2) {
        List<Handler> list = handlers.get(what);
        if (list != null) {
            for (Handler handler : list) {
                handler.obtainMessage(what, arg1, arg2).sendToTarget();
            }
        }
    }
}

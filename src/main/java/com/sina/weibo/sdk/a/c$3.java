package com.sina.weibo.sdk.a;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Future of a {@linkplain c} task: when the worker call is done, hands its result to the task's
 * handler {@code x} (message 1 with an {@linkplain c.a} holder), which runs onPostExecute on the main looper.
 */
final class c$3<Result> extends FutureTask<Result> {
    private final c task;

    c$3(final c task, final Callable<Result> worker) {
        super(worker);
        this.task = task;
    }

    @Override
    protected void done() {
        final Result result;
        try {
            result = get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException("An error occurred while executing o()", e);
        }
        task.x.obtainMessage(1, new c.a(task, result)).sendToTarget();
    }
}

package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {

    /**
     *  Specifies status of current task.
     *
     */
    public static final class b {
        /**
         * Initial status of a task.
         */
        public static final int U      = 1;

        public static final int V   = 2;

        /**
         * Set once onPostExecute has run.
         */
        public static final int W  = 3;

        private static final int[] X = {U, V, W};
        public static int[] p() {return X.clone();}

        protected b() {
        }
    }

    /**
     * Carries the owning task and its result data to the main looper.
     */
    static final class a<Data> {
        final  c S;
        final Data[] T;
        a(final c owner, final Data... data) {
            this.S = owner;
            this.T = data;
        }
    }

    /**
     * Future that carries the priority of its {@linkplain d}.
     */
    abstract class PriorityFuture
            extends FutureTask<Result>
            implements Comparable<Object>  {
        int priority;

        public PriorityFuture(final d payload) {
            super(payload);
            this.priority = payload.priority;
        }
    }

    /**
     * Future of a {@linkplain c} task: when the worker call is done, hands its result to the task's
     * handler {@code x} (message 1 with an {@linkplain c.a} holder), which runs onPostExecute on the main looper.
     */
    static final class ResultFuture<Result> extends FutureTask<Result> {
        private final c task;

        ResultFuture(final c task, final Callable<Result> worker) {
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

    /**
     * Simple {@linkplain Callable} with enough info to run in background task queue.
     */
    abstract static class d<Params, Result> implements Callable<Result> {
        int priority   = 10;
        Params[] Y;

        private d() {
        }
    }

    Params[] P;

    /**
     * Current task status
     */
    volatile int L =b.U;

    /**
     * Thread priority of the background call.
     */
    int O = 5;


    /**
     * Delivers results to the main looper.
     */
    Handler x =new Handler(Looper.getMainLooper()){
        @Override
        public final void handleMessage(final Message msg) {
            final a holder = (a) msg.obj;
            if (msg.what== 1){
                c.finish(holder.S, holder.T[0]);
                msg.obj = null;
            }
        }
    };

    /**
     * Worker callable
     */
    final d<Params, Result> M=new d<Params,Result>() {
        @Override
        public final Result call() {
            android.os.Process.setThreadPriority(c.this.O);
            return c.this.o();
        }
    };

    /**
     * Future wrapping {@link #M}.
     */
    final FutureTask<Result> N =new ResultFuture(this,M);


    static void finish(c task, Object result) {
        task.onPostExecute(result);
        task.L = b.W;
    }

    /**
     * Hook for concrete subclass to do actual work in background.
     * @return the result of processing
     */
    protected abstract Result o();

    /**
     * Running within MainThread. Override this to do certain job.
     */
    protected void onPostExecute(final Result result) {
    }
}

/*
 * Runs the task's N on a plain worker thread and checks that N.get() yields o()'s "done". Once the
 * worker ends, onPostExecute must not have run yet and L must still equal c.b.U. Idling the main
 * looper must then deliver the result on the main looper, with L equal to c.b.W.
 */
package com.sina.weibo.sdk.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    @Test
    public void resultReachesOnPostExecuteOnMainLooper() throws Exception {
        String[] got = new String[1];
        Looper[] on = new Looper[1];
        c<Void, Void, String> task = new c<Void, Void, String>() {
            @Override
            protected String o() {
                return "done";
            }

            @Override
            protected void onPostExecute(String result) {
                got[0] = result;
                on[0] = Looper.myLooper();
            }
        };
        Thread worker = new Thread(task.N);
        worker.start();
        assertEquals("done", task.N.get());
        worker.join();
        assertNull(got[0]);
        assertEquals(c.b.U, task.L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", got[0]);
        assertSame(Looper.getMainLooper(), on[0]);
        assertEquals(c.b.W, task.L);
    }
}

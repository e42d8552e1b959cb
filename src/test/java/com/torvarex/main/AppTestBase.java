package com.torvarex.main;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import browser.Cookies;
import browser.WebViewModule;
import server.StubServer;

/** Starts MainActivity as Robolectric starts the app, with the stub server up (one for the whole run). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected MainActivity activity;

    @Before
    public void launch() throws Exception {
        if (server == null) server = StubServer.start(443, 1);
        // One process, one CookieManager: Robolectric makes a new one each test, the app keeps its first in a static.
        Field cookies = Cookies.class.getDeclaredField("_CookieManager");
        cookies.setAccessible(true);
        cookies.set(null, CookieManager.getInstance());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A worker the app started ends: none is left parked in a Looper.loop() of its own. */
    @After
    public void noWorkerLeftLooping() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            String frames = Arrays.toString(stack);
            assertFalse(frames, frames.contains("android.os.Looper.loop(") && frames.matches("(?s).*[\\[ ](api|open|browser|com\\.torvarex\\.main)\\.[A-Za-z_]+[.$].*"));
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 10 s) for work on other threads, running the main looper meanwhile. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The text of the newest toast ShowMessage showed, or null. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    protected static WebViewModule page() {
        return MainActivity.manage.Manager.findFragmentByTag(MainActivity.manage.getCurrTag()).getView().findViewById(R.id.webview);
    }

    protected static void login(int uid) {
        App.sh.edit().putInt("uid", uid).putString("nickname", "tester").commit();
        App.UID = uid;
    }
}

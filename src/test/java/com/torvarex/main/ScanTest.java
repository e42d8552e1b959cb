/*
 * Robolectric tests for QR scanning from the main activity. The menu's scan button must start
 * ScanActivity for a result with the ZXing request code. A scanned web address loads into the
 * window on screen. Any other text, or a cancelled scan, only toasts a rescan prompt and leaves
 * the page as it was. Without the camera permission, a dialog asks for it before any scan starts.
 * The helper scanned walks the whole path from opening the menu to handing back the result, so
 * each test only grants permission and checks what follows; the last test drives ScanActivity on
 * its own to check its torch button.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import api.Dialog;

import com.google.zxing.integration.android.IntentIntegrator;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTestBase {
    /** Opens the menu, taps 扫码 there and answers the scan with text (null: cancelled). */
    private void scanned(String text) {
        View button = activity.findViewById(R.id.btnQRCode);
        // The scan button sits inside the menu, so it must stay hidden until btnMenu opens the
        // menu.
        assertFalse(button.isShown());
        activity.findViewById(R.id.btnMenu).performClick();
        assertTrue(button.isShown());
        button.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // A null text means a cancelled scan, answered with RESULT_CANCELED and no data; otherwise
        // the text goes in the SCAN_RESULT extra, the key ZXing's integrator parses results from.
        shadowOf(activity).receiveResult(scan.intent, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                text == null ? null : new Intent().putExtra("SCAN_RESULT", text));
        idle();
        // Handling any result, good or not, closes the menu again.
        assertEquals(View.GONE, MainActivity.Menu.getVisibility());
    }

    @Test
    public void scanFromTheMenuLoadsInTheWindowOnScreen() {
        // Granting the camera permission first sends the click straight to the scanner rather than
        // to the permission dialog.
        grant(Manifest.permission.CAMERA);
        // btnZoom opens a second window, WEB-1, so the load below is seen to land in the window on
        // screen rather than in WEB-0.
        activity.findViewById(R.id.btnZoom).performClick();
        idle();
        assertEquals("WEB-1", MainActivity.manage.getCurrTag());
        String url = "https://museum.east-lake.example/hall/3";
        scanned(url);
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        // A Wi-Fi payload is not a web address: it only toasts, and the page keeps the museum URL
        // it last loaded.
        scanned("WIFI:S:x;;");
        assertEquals("未发现有用信息,请重新扫描。", toast());
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        // Clearing toasts here proves the next toast comes from the cancelled scan and is not left
        // over from the Wi-Fi one.
        ShadowToast.reset();
        scanned(null);
        assertEquals("未发现有用信息,请重新扫描。", toast());
    }

    @Test
    public void withoutCameraPermissionItIsAsked() throws Exception {
        // With no grant the click starts no activity and shows the app's Dialog, whose confirm
        // button reads 去开启.
        activity.findViewById(R.id.btnQRCode).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("去开启", Dialog.btnConfirm.getText().toString());
        Dialog.btnConfirm.performClick();
        // Idling the main looper for 500 ms runs what the confirm click posted, which ends in a
        // permission request with code 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // denied before: the explanation shows first, and its 确定 asks again
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.btnQRCode).performClick();
        Dialog.btnConfirm.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once a rationale is due, confirming leads to an AlertDialog whose positive button asks
        // again, giving a new request object with the same code 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void torchButtonToggles() {
        grant(Manifest.permission.CAMERA);
        // The intent is built the way the app builds it, with ScanActivity as capture activity, so
        // ScanActivity starts with the extras ZXing expects.
        Intent intent = new IntentIntegrator(activity).setCaptureActivity(ScanActivity.class).createScanIntent();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        View led = scan.findViewById(R.id.button_led);
        // Each click toggles the torch and swaps the background between the open and closed light
        // drawables; a second click must bring back the first one.
        led.performClick();
        assertEquals(R.drawable.xbutton_light_open, shadowOf(led.getBackground()).getCreatedFromResId());
        led.performClick();
        assertEquals(R.drawable.xbutton_light, shadowOf(led.getBackground()).getCreatedFromResId());
    }
}

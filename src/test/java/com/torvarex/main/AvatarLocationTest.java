/*
 * End-to-end tests of two paths the page reaches through its "open" JavaScript interface:
 * choosing, cropping and uploading an avatar, and reporting the location. They also check how
 * MainActivity answers permission results for request codes 1, 2 and 3.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.torvarex.main.SettingsTest.js;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import api.Base64_Module;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import open.open_js;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import shadows.GeocoderShadow;

public class AvatarLocationTest extends AppTestBase {
    private open_js open() {
        return (open_js) shadowOf(page()).getJavascriptInterface("open");
    }

    @Test
    public void avatarPickCropUpload() throws Exception {
        login(7);
        js(() -> open().OpenChooseFile(1));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Picking uses request code 1000; its OK result must start the crop screen under 1001 on
        // the picked URI, with the fixed output file.
        assertEquals(1000, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(1001, crop.requestCode);
        File out = new File(App.Folder + "/capture/crop.png");
        assertEquals(Uri.fromFile(out), crop.intent.getParcelableExtra("output"));

        out.getParentFile().mkdirs();
        // The test writes a 60-pixel PNG to the output file itself, then delivers the crop result.
        Files.write(out.toPath(), SettingsTest.png(60));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // await polls, idling the main looper, until the success toast shows.
        await(() -> "头像已成功更新".equals(toast()));
        // From the 60-pixel crop, the stored small image decodes 30 pixels wide and the full one
        // 60; the data-URI prefix is added before decoding.
        assertEquals(30, Base64_Module.base64ToBitmap("data:image/png;base64," + App.sh.getString("image_small", "")).getWidth());
        assertEquals(60, Base64_Module.base64ToBitmap("data:image/png;base64," + App.sh.getString("image_url", "")).getWidth());
    }

    @Test
    public void locationAndPermissionAnswers() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled, a fix at 39.9, 116.4 is simulated, and GeocoderShadow is given the
        // single address below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Address a = new Address(Locale.CHINA);
        a.setCountryName("中国");
        a.setAdminArea("北京市");
        a.setLocality("北京市");
        a.setSubLocality("东城区");
        a.setThoroughfare("长安街");
        GeocoderShadow.addresses = List.of(a);
        // The JSON gives the coordinates as strings, District from the sub-locality and Street
        // from the thoroughfare.
        JSONObject loc = new JSONObject(js(() -> open().getLocation()));
        assertEquals("116.4", loc.getString("Longitude"));
        assertEquals("39.9", loc.getString("Latitude"));
        assertEquals("东城区", loc.getString("District"));
        assertEquals("长安街", loc.getString("Street"));

        assertFalse(new File(App.Folder + "/capture").exists());
        // Request code 1 with empty arrays must create the capture folder.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(new File(App.Folder + "/capture").isDirectory());
        fix.setLongitude(121.5);
        // A new fix at longitude 121.5 comes before request code 2, which must reload the page
        // once and leave MyLocationListener holding that fix.
        shadowOf(lm).simulateLocation(fix);
        int reloads = shadowOf(page()).getReloadInvocations();
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        idle();
        assertEquals(reloads + 1, shadowOf(page()).getReloadInvocations());
        assertEquals(121.5, Baidu.MyLocationListener.locationJson.getLongitude(), 0);
        // Request code 3 is answered with the camera-permission toast.
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        idle();
        assertEquals("已开启相机权限，请重新操作", toast());
    }
}

/*
 * Robolectric tests for the browser's windows, managed by WebViewManage. btnZoom opens a new
 * window tagged WEB-n, with n counting up, and each window gets a row in the Window table. With
 * storage permission, each window also gets a JPEG capture under App.Folder/capture. The menu
 * lists windows as cards with thumbnails, used to switch to a window or delete it. Helpers read
 * the current tag, the capture file and Window row counts, and menu measures and lays out the
 * RecyclerView by hand so its cards exist to click. The last test drives getId and getPrevId
 * through the static map and CurrId, which it clears afterwards.
 */
package com.torvarex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import api.RecycleViewDivider;
import browser.Adapter_Window;
import com.makeramen.roundedimageview.RoundedDrawable;
import browser.WebViewManage;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WindowsTest extends AppTestBase {
    static String tag() { return MainActivity.manage.getCurrTag(); }

    static File capture(String tag) { return new File(App.Folder + "/capture/" + tag + ".jpg"); }

    static long rows(String where) { return DatabaseUtils.queryNumEntries(App.db, "Window", where); }

    void click(int id) { activity.findViewById(id).performClick(); idle(); }

    void storage() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants storage, then reports the grant with request code 1, so the activity reacts as it
        // would after a permission prompt.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
    }

    /** Opens the menu and lays out its window list. */
    RecyclerView menu() {
        click(R.id.btnMenu);
        RecyclerView rv = activity.findViewById(R.id.recycler_windowlist);
        // Without a measure and layout pass the RecyclerView has no children; 1000 by 9000 pixels
        // is tall enough to lay out every card.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 9000);
        return rv;
    }

    static View card(RecyclerView rv, int i, int id) { return rv.getChildAt(i).findViewById(id); }

    static Bitmap thumb(RecyclerView rv, int i) {
        return ((RoundedDrawable) ((ImageView) card(rv, i, R.id.siteimage)).getDrawable()).getSourceBitmap();
    }

    @Test
    public void zoomOpensWindowsListedWithThumbnailsToSwitchAndHome() throws Exception {
        storage();
        page().setRight(320); // Robolectric lays out no WebView: size it as the screen would
        page().setBottom(372);
        // A touch-up on the page leads to WEB-0 being captured to its JPEG file, which is polled
        // for.
        page().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        await(capture("WEB-0")::exists);
        // Nine clicks open WEB-1 through WEB-9, and each new window becomes the current one.
        for (int i = 1; i <= 9; i++) {
            click(R.id.btnZoom);
            assertEquals("WEB-" + i, tag());
        }
        assertEquals(App.DefaultUrl, shadowOf(page()).getLastLoadedUrl());
        assertTrue(capture("WEB-9").exists());
        assertEquals(10, rows(null));
        RecyclerView rv = menu();
        assertEquals(9, MainActivity.mDatas_window.size());
        assertEquals(9, rv.getChildCount());
        assertTrue(rv.getItemDecorationAt(0) instanceof RecycleViewDivider);
        // The first card's thumbnail is 320 pixels wide, the width given to the page above.
        assertEquals(320, thumb(rv, 0).getWidth());
        // Tapping the third card's image switches to WEB-2 and closes the menu; btnHome then
        // returns to WEB-0.
        card(rv, 2, R.id.siteimage).performClick();
        idle();
        assertEquals("WEB-2", tag());
        assertEquals(View.GONE, MainActivity.Menu.getVisibility());
        click(R.id.btnHome);
        assertEquals("WEB-0", tag());
    }

    @Test
    public void newPageSwitchesToOldestWindowOfUrlUnlessOnlySingle() {
        String net = "https://m.browser-app.example/?app=qnet";
        // btnNet opens its page in a new window, WEB-1; pressing it again from WEB-0 switches back
        // to WEB-1 rather than adding a window, as the two rows show.
        click(R.id.btnNet);
        assertEquals("WEB-1", tag());
        click(R.id.btnHome);
        click(R.id.btnNet);
        assertEquals("WEB-1", tag());
        assertEquals(2, rows(null));
        // NewPage with 1 opens a new window, WEB-2, even though WEB-1 already shows the URL; with
        // 0 it switches to the oldest window showing it, WEB-1, and adds no row.
        MainActivity.manage.NewPage(net, 1);
        idle();
        assertEquals("WEB-2", tag());
        MainActivity.manage.NewPage(net, 0);
        idle();
        assertEquals("WEB-1", tag());
        assertEquals(3, rows(null));
    }

    @Test
    public void deleteIconClosesWindowAndItsCaptureButNeverWebZero() {
        storage();
        click(R.id.btnZoom);
        click(R.id.btnZoom);
        assertTrue(capture("WEB-1").exists());
        RecyclerView rv = menu();
        // WEB-0's card hides its delete icon, so the first window cannot be closed from the list.
        assertEquals(View.GONE, card(rv, 0, R.id.delete).getVisibility());
        // Deleting the second card removes WEB-1's capture file, Window rows and fragment, leaving
        // two windows with WEB-0 current.
        card(rv, 1, R.id.delete).performClick();
        idle();
        assertFalse(capture("WEB-1").exists());
        assertEquals(0, rows("parenttag='WEB-1'"));
        assertNull(MainActivity.manage.Manager.findFragmentByTag("WEB-1"));
        assertEquals(2, MainActivity.manage.getCount());
        assertEquals(2, MainActivity.mDatas_window.size());
        assertEquals("WEB-0", tag());
        click(R.id.btnZoom);
        // Tags are not reused: after WEB-2 comes WEB-3, although WEB-1 is gone.
        assertEquals("WEB-3", tag());
        rv = menu();
        assertEquals(3, MainActivity.mDatas_window.size());
        Adapter_Window.ViewHolder first = (Adapter_Window.ViewHolder) rv.getChildViewHolder(rv.getChildAt(0));
        MainActivity.mAdapter_window.bindViewHolder(first, 2); // WEB-0's card recycled for WEB-3
        // Binding sets the delete icon's visibility by position, so the recycled WEB-0 card shows
        // the icon again once it holds WEB-3.
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.delete).getVisibility());
        assertEquals("WEB-2", MainActivity.mDatas_window.get(1).getParentTag());
        assertEquals("WEB-3", MainActivity.mDatas_window.get(2).getParentTag());
        MainActivity.manage.DeleteWindow("WEB-2");
        idle();
        // Of the two direct deletions only WEB-2 goes; WEB-0 stays, leaving two windows and two
        // rows.
        MainActivity.manage.DeleteWindow("WEB-0");
        idle();
        assertEquals(2, MainActivity.manage.getCount());
        assertEquals(2, rows(null));
    }

    @Test
    public void recreatedWindowLoadsItsPageAgain() {
        // Recreating the activity rebuilds WEB-0's fragment, and the new WebView must load the
        // default URL again.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertEquals(App.DefaultUrl, shadowOf((android.webkit.WebView) MainActivity.manage.Manager.findFragmentByTag("WEB-0").getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void getIdIsNewestRowOfTagAndPrevIdTheKeyBefore() {
        click(R.id.btnZoom);
        // A second row for WEB-1 gives it ids 2 and 3; getId returns the newest, 3, and returns 0
        // for a tag with no rows.
        App.db.execSQL("insert into Window(parenttag,url) values('WEB-1','x')");
        assertEquals(3, MainActivity.manage.getId("WEB-1"));
        assertEquals(0, MainActivity.manage.getId("WEB-7"));
        WebViewManage.map.clear();
        assertEquals(0, MainActivity.manage.getPrevId());
        // getPrevId returns the map key just below CurrId: with keys 1, 2 and 3 and CurrId 3 it
        // gives 2; with CurrId 1, or an empty map, there is none and it gives 0.
        WebViewManage.map.put(1, "WEB-0");
        WebViewManage.map.put(2, "WEB-1");
        WebViewManage.map.put(3, "WEB-2");
        WebViewManage.CurrId = 3;
        assertEquals(2, MainActivity.manage.getPrevId());
        WebViewManage.CurrId = 1;
        assertEquals(0, MainActivity.manage.getPrevId());
        // map and CurrId are static, so they are cleared here to keep these values out of other
        // tests.
        WebViewManage.map.clear();
        WebViewManage.CurrId = 0;
    }
}

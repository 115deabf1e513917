/*
 * Drives a group's work Wi-Fi list against the test server. openList signs a new user in, creates
 * a group, keeps one Wi-Fi for it and fakes a scan of two, then opens the list through the
 * settings page; openAdd opens the add page from the list's footer. The group number and the add
 * page's intent are kept in fields because the test later hands the add page's result back to the
 * list with that same intent. The store's "workWifis" list starts with one entry in each test.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A work group's Wi-Fi list, from its settings: a scanned Wi-Fi picked and added, a kept one deleted. */
public class WorkWifiTest extends AppTest {

    /**
     * The group's number, not its id: it is the path segment of the batch Wi-Fi post and the
     * settings intent's last argument.
     */
    private String group;
    /**
     * The intent the list used to start the add page for a result; receiveResult needs this same
     * intent to match the pending request.
     */
    private Intent add;

    /** Opens the Wi-Fi list from the group's settings, with one Wi-Fi kept and two in the air. */
    private Activity openList(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        group = server.getStore().list("groups").get(0).get("number").getAsString();
        // Keeps "Hall" with the address that the scan below also reports for Hall, so only Lab is
        // new on the add page.
        postAsUser("/business/workAttendance/wifi/managerBatch/" + group,
                "{\"workAttendanceWifis\":[{\"wifiName\":\"Hall\",\"wifiAddr\":\"00:00:00:00:00:01\"}]}");
        // Scan results are set before any page is built, so the add page finds both networks once
        // it starts.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Arrays.asList(scan("Hall", "00:00:00:00:00:01"), scan("Lab", "00:00:00:00:00:02")));
        Activity settings = Robolectric.buildActivity(NormalActivity.class, WorkSettingFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1", "1", group)).setup().get();
        settings.findViewById(R.id.wifi_setting).performClick();
        Activity list = Robolectric.buildActivity(NormalActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Sign-in's and the settings' starts are consumed: the next one is the list's own.
        while (shadowOf(settings).getNextStartedActivityForResult() != null) {
        }
        settle();
        return list;
    }

    /**
     * Builds a bare scan result with only the name, address and capabilities set; every other
     * field keeps its default.
     */
    private static ScanResult scan(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = "[WPA2-PSK]";
        return r;
    }

    /** Opens the add page from the list's footer; the location permission is refused. */
    private Activity openAdd(Activity list) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        // The footer row ("Add") sits in the adapter's footer layout.
        ((ViewGroup) rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView)
                .getChildAt(0).performClick();
        // Taken from the list's started-for-result queue and also stored in the field for the
        // later result hand-back.
        add = shadowOf(list).getNextStartedActivityForResult().intent;
        NormalActivity page = Robolectric.buildActivity(NormalActivity.class, add).setup().get();
        Fragment f = page.getSupportFragmentManager().getFragments().get(0);
        // The permission result is handed straight to the page's first fragment, with no system
        // dialog involved.
        f.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        return page;
    }

    @Test
    public void scannedWifiPickedIsAddedAndKeptOneDeleted() throws Exception {
        Activity list = openList("13800027001");
        assertTrue(showsText(list.findViewById(R.id.recycle_view), "Hall"));
        Activity add = openAdd(list);
        RecyclerView scanned = add.findViewById(R.id.recycle_view);
        // The Wi-Fi already kept is not offered again.
        assertEquals(1, scanned.getAdapter().getItemCount());
        // Row 0 is Lab, the only scanned Wi-Fi offered; the right title button then saves the
        // pick.
        scanned.findViewHolderForAdapterPosition(0).itemView.performClick();
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(add.isFinishing());
        assertEquals(2, server.getStore().list("workWifis").size());
        // The add page's own result intent goes back to the list as RESULT_OK, after which the
        // list is checked for Lab.
        shadowOf(list).receiveResult(this.add, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        settle();
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        assertTrue(showsText(rows, "Lab"));

        // Row 0 is Hall here, as the asserts that follow confirm: deleting it leaves only Lab,
        // both in the store and on screen.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.del).performClick();
        settle();
        assertEquals("Lab", server.getStore().list("workWifis").get(0).get("wifiName").getAsString());
        assertEquals(1, server.getStore().list("workWifis").size());
        assertFalse(showsText(rows, "Hall"));
    }

    @Test
    public void nothingPickedIsNotSent() throws Exception {
        // With nothing picked, saving shows the add-Wi-Fi hint, the page stays open and the store
        // still holds only Hall.
        Activity add = openAdd(openList("13800027002"));
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(add.getString(R.string.add_wifi_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, server.getStore().list("workWifis").size());
    }
}

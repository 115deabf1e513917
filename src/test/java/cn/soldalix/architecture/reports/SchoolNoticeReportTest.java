package cn.soldalix.architecture.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.fragment.ImageViewFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** A school notice's page opens its read report, which shows who of the group read it and their signatures. */
public class SchoolNoticeReportTest extends AppTest {

    /** A school notice sent to a group of three, read by one member; its read report opened from the notice. */
    private Activity openReport(boolean readerSigns) throws Exception {
        register("13800002302", "secret2");
        register("13800002303", "secret3");
        register("13800002301", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800002301", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School One\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1016\",\"title\":\"Sports day\",\"content\":\"Bring your shoes\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // Two members join; one of them opens the notice on their phone.
        String reader = join("13800002302", "secret2", number);
        join("13800002303", "secret3", number);
        call("GET", "/business/message/query/detail/" + msgId + ".json", null, null, reader);
        if (readerSigns) {
            call("POST", "/base/signed/add", "application/json", "{\"sign\":{\"msgId\":\"" + msgId
                    + "\",\"groupId\":\"" + number + "\",\"signFileId\":\"f77\"}}", reader);
        }

        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        Intent detail = opened(page, "Bring your shoes");
        assertEquals(ViewOfficalAccountMessage.class.getName(), detail.getComponent().getClassName());
        Activity notice = Robolectric.buildActivity(ViewOfficalAccountMessage.class, detail).setup().visible().get();
        settle();
        View readTitle = notice.findViewById(R.id.vote_title);
        assertEquals(View.VISIBLE, readTitle.getVisibility());
        readTitle.performClick();
        Intent report = awaitNextStarted(notice);
        assertNotNull(report);
        assertEquals(SchoolNoticeReportsFragment.class.getName(), report.getStringExtra("na_zz"));

        Activity sheet = Robolectric.buildActivity(NormalActivity.class, report).setup().visible().get();
        settle();
        return sheet;
    }

    @Test
    public void theReadReportShowsWhoReadTheNotice() throws Exception {
        View root = openReport(false).getWindow().getDecorView();
        for (JsonObject r : server.getStore().list("relations")) {
            String name = r.get("name").getAsString();
            String read = r.get("userId").getAsString().equals(server.getStore().list("messages").get(0)
                    .get("fromUserId").getAsString()) || name.contains("13800002302") ? "Read" : "Unread";
            assertTrue(name + " " + read, rowShows(root, name, read));
        }
    }

    @Test
    public void aSignedRowOpensTheMembersSignature() throws Exception {
        Activity sheet = openReport(true);
        String name = null;
        for (JsonObject r : server.getStore().list("relations")) {
            if (r.get("name").getAsString().contains("13800002302")) name = r.get("name").getAsString();
        }
        TextView cell = named(sheet.getWindow().getDecorView(), name);
        ((View) cell.getParent()).performClick();
        Intent image = awaitNextStarted(sheet);
        assertEquals(ImageViewFragment.class.getName(), image.getStringExtra("na_zz"));

        Activity page = Robolectric.buildActivity(NormalActivity.class, image).setup().visible().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), name));
        // The placeholder is set once the signature's file is known and its picture asked for.
        assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
    }

    private static TextView named(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = named(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Signs the member in on their phone and joins the group; returns their token. */
    private String join(String mobile, String password, String number) throws Exception {
        String token = call("POST", "/base/aas/auth.json", "application/x-www-form-urlencoded",
                "accountName=" + mobile + "&password=" + password, null)
                .getAsJsonObject("userData").get("tokenId").getAsString();
        call("POST", "/base/group/join.json", "application/json",
                "{\"relations\":[{\"groupId\":\"" + number + "\"}]}", token);
        return token;
    }

    private JsonObject call(String method, String path, String type, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("tokenId", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** True when a row of the sheet shows the name, with the read state after it. */
    private static boolean rowShows(View root, String name, String read) {
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                if (child instanceof TextView && name.contentEquals(((TextView) child).getText())) {
                    return showsText(g, read);
                }
                if (rowShows(child, name, read)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the card whose text holds the words and returns the screen it starts. */
    private static Intent opened(Activity page, String words) throws InterruptedException {
        ListView list = find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View card = list.getAdapter().getView(i, null, list);
            if (card != null && holds(card, words)) {
                list.performItemClick(card, i, list.getAdapter().getItemId(i));
                return awaitNextStarted(page);
            }
        }
        throw new AssertionError("no card shows " + words);
    }

    private static boolean holds(View v, String words) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            return ((TextView) v).getText().toString().contains(words);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), words)) return true;
            }
        }
        return false;
    }
}

/*
 * Checks publishing of a document that goes through approval. openPublish signs in, creates a
 * group, syncs the group list into the app, adds a document category of type "1248" and makes the
 * user its approver, then opens PublishMessage with that type, fills the title and picks the
 * category from a dialog. typeId is set there and used by the first test to match the sent
 * categoryId. The tests then either type a document number and expect one message carrying these
 * fields, or leave it empty and expect a toast and no message.
 */
package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A document goes through approval: published under a document type, to that type's default approver. */
public class PublishDocumentTest extends AppTest {

    /**
     * Id the store gave the category made in openPublish; compared with the sent message's
     * categoryId.
     */
    private String typeId;

    /** Signs in; the group has a document type whose default approver is the user. */
    private Activity openPublish() throws Exception {
        // A mobile number of its own keeps this account apart from the other test classes'
        // accounts.
        register("13800002851", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002851", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        // The group list is synced into the app before the page opens; settle lets that queued
        // work finish.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // The category's groupId is the group's number, not its id, and its type "1248" matches
        // the type the page is opened with.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Circular\",\"type\":\"1248\",\"groupId\":\""
                + number + "\"}]}");
        // Reads the id the store assigned; the first category is taken as the one just added.
        typeId = server.getStore().list("categories").get(0).get("id").getAsString();
        // categoryId is inserted unquoted, as a JSON number, and approveOrder 1 makes the user the
        // first approver for this category.
        postAsUser("/business/document/add/user", "{\"users\":[{\"userId\":\"" + UserInfo.getInstance().getUserId()
                + "\",\"name\":\"Me\",\"categoryId\":" + typeId + ",\"approveOrder\":1}]}");
        // Opened with type "1248" and the group's number, the same number the category was filed
        // under.
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), number, "Office", "1", "1248"))
                .setup().get();
        // Lets the page load its data before its fields are filled.
        settle();
        ((EditText) publish.findViewById(R.id.document_titie).findViewById(R.id.value)).setText("Holiday plan");
        // Here the type row opens a dialog rather than starting a screen for a result; the dialog
        // list's first row is the only category.
        publish.findViewById(R.id.approval_type_view).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        types.performItemClick(types.getChildAt(0), 0, 0);
        return publish;
    }

    /**
     * A complete document must be sent with its type, title, number, category and approver.
     */
    @Test
    public void documentIsSentToItsTypesApprover() throws Exception {
        Activity publish = openPublish();
        ((EditText) publish.findViewById(R.id.document_number).findViewById(R.id.value)).setText("No. 7");
        // The title bar's right image button sends; the loop below allows up to five settle rounds
        // for the message to arrive.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1248", sent.get("type").getAsString());
        assertEquals("Holiday plan", sent.get("title").getAsString());
        // The typed document number is expected in the extensionType field.
        assertEquals("No. 7", sent.get("extensionType").getAsString());
        assertEquals(typeId, sent.get("categoryId").getAsString());
        // The first entry of toUsers must be the user, the category's default approver.
        assertEquals(UserInfo.getInstance().getUserId(),
                sent.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsString());
    }

    /**
     * The document number is left empty, so sending must stop with a toast.
     */
    @Test
    public void documentWithoutNumberIsNotSent() throws Exception {
        Activity publish = openPublish();
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The toast is please_input_fmt filled with the document number label.
        assertEquals(publish.getString(R.string.please_input_fmt, publish.getString(R.string.document_number)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}

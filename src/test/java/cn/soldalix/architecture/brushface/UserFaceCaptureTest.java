/*
 * Drives the face-capture flow under Robolectric. openFaces signs in, grants camera permission on
 * the shadow application, starts the faces list from the login activity and builds the screen it
 * started. The capture test ticks the agreement, taps capture and completes the SMS confirm screen
 * with the code the test server recorded. It then opens the camera screen, fires one detected face
 * and waits for a stored face record whose picture is also in the store. The refusal test leaves
 * the agreement unticked and expects a toast and no new screen.
 */
package cn.soldalix.architecture.brushface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SmsConfirm;
import cn.soldalix.groups.ui.view.camera.DetectFaceCameraPreviewView;

/** A user's face is captured through the camera and kept, after an SMS check, and the faces list shows it. */
public class UserFaceCaptureTest extends AppTest {

    /**
     * Registers the account and reads back the SMS code, so both must use the same number.
     */
    private static final String MOBILE = "13800000751";

    private Activity openFaces(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        awaitNextStarted(login);
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application before the list opens, since the flow ends at the
        // camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UserFacesListFragment.start(login);
        // The faces list is the screen that UserFacesListFragment.start launched from the login
        // activity.
        Activity list = Robolectric.buildActivity(NormalActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        settle();
        return list;
    }

    /** Taps the capture button of the user's own row. */
    private static void tapCapture(Activity list) {
        // The RecyclerView is measured and laid out so its rows exist; findViewById then returns
        // the first capture_layout in the tree, the first bound row's.
        RecyclerView rv = find(list.getWindow().getDecorView(), RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2000);
        rv.findViewById(R.id.capture_layout).performClick();
    }

    @Test
    public void faceIsCapturedAndKept() throws Exception {
        Activity list = openFaces(MOBILE);
        ((CheckBox) list.findViewById(R.id.check)).setChecked(true);
        tapCapture(list);

        // The SMS check comes first: a code is sent to the user's number and typed back.
        ShadowActivity.IntentForResult sms = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SmsConfirm.class.getName(), sms.intent.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(SmsConfirm.class, sms.intent).setup().get();
        // Requests the code; the settle lets the server record it before lastSmsCode reads it.
        confirm.findViewById(R.id.btn_get_pic).performClick();
        settle();
        ((EditText) confirm.findViewById(R.id.text)).setText(server.lastSmsCode(MOBILE));
        confirm.findViewById(R.id.confirm).performClick();
        settle();
        // Delivers the confirm screen's result to the list under the original request, which lets
        // the list go on to the camera.
        shadowOf(list).receiveResult(sms.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());

        // The camera page opens; the camera reports a face and the picture is taken and kept.
        ShadowActivity.IntentForResult capture = shadowOf(list).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity(NormalActivity.class, capture.intent).setup().get();
        settle();
        DetectFaceCameraPreviewView preview = camera.findViewById(R.id.detectFaceCameraPreviewView);
        // Calls the detection callback directly with one default Face and no camera, as no real
        // camera runs in the test.
        preview.onFaceDetection(new Camera.Face[] {new Camera.Face()}, null);
        // Polls at most five rounds until a face record exists under the current user's id.
        for (int i = 0; i < 5 && server.getStore().get("faces", UserInfo.getInstance().getUserId()) == null; i++) {
            settle();
        }

        JsonObject face = server.getStore().get("faces", UserInfo.getInstance().getUserId());
        // The latest toast is the assertion message, so a failure shows what the app reported
        // instead of saving.
        assertNotNull(ShadowToast.getTextOfLatestToast(), face);
        // The face record's "face" field names a file id that must also be in the store.
        assertNotNull(server.getStore().get("files", face.get("face").getAsString()));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void captureWithoutAgreementIsRefused() throws Exception {
        Activity list = openFaces("13800000752");
        // Drains every screen started during setup, so the check after the tap sees only what the
        // tap itself started.
        while (shadowOf(list).getNextStartedActivity() != null) {
            // what the page opened before the tap
        }
        tapCapture(list);

        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.face_agreement_toast), ShadowToast.getTextOfLatestToast());
    }
}

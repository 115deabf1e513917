/*
 * Tests sign-in by picking a picture of a login QR code. pickCode opens the QR login page and taps
 * its pick button, checking that a content-picker request went out. It encodes the text as a QR
 * bitmap and registers its PNG bytes under a content Uri. It then answers the picker with that
 * Uri. The first test puts a real access token from the test server into the code and expects Main
 * to start with the user info set to that account. The second gives a code without a token and
 * expects a refusal that leaves the page open.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.QrCodeUtil;

/** Sign-in with a login QR code shown by another signed-in device, picked as a picture. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginQRCodeTest extends AppTest {

    /** Opens the QR login page as the login page does and hands it a picture of a code with the text. */
    private Activity pickCode(String text) throws Exception {
        Activity page = Robolectric.buildActivity(LoginQRCode.class,
                LoginQRCode.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        page.findViewById(R.id.pick_code).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Robolectric also queues the picker request as an ordinary started activity. Draining it
        // here stops the later next-started checks from mistaking it for a screen the page opened.
        shadowOf(page).getNextStartedActivity();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The bytes decode back to the
        // same code.
        QrCodeUtil.createQrCode(page, text).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(page.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered against the same pick intent, so it reaches the page as the
        // answer to its own request.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        return page;
    }

    @Test
    public void codeOfASignedInDeviceSignsInAndOpensMain() throws Exception {
        register("13800000071", "secret71");
        // The other device's token from the auth server, as its code carries it.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/auth/oauth/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The token endpoint takes a form-encoded password grant for the registered account.
            // The JSON reply carries "access_token".
            out.write("grant_type=password&username=13800000071&password=secret71".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject token = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();

        // The code text is "login?account=<mobile>&token=<access_token>", the form a signed-in
        // device would show.
        Activity page = pickCode("login?account=13800000071&token=" + token.get("access_token").getAsString());
        Intent next = awaitNextStarted(page);

        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000071", UserInfo.getInstance().getLoginAccountName());
        // The user id must equal the "userid" stored with the account, which shows the page took
        // it from the server rather than leaving it empty.
        assertEquals(server.getStore().get("accounts", "13800000071").get("userid").getAsString(),
                UserInfo.getInstance().getUserId());
    }

    @Test
    public void codeWithoutTokenIsRefused() throws Exception {
        Activity page = pickCode("login?account=13800000072");
        // A code without "token" must be refused.
        settle();

        assertEquals(page.getString(R.string.login_qr_code_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // The page neither starts another screen nor finishes, so the user can pick again.
        assertFalse(page.isFinishing());
    }
}

/*
 * Tests the signed-in session and the file host against the stub server. Each test first signs in
 * through signIn. Token checks read the "auth_token" preferences under the "access" and "refresh"
 * keys, and compare them with the server store's "accessTokens" and "refreshTokens" tables.
 * Asynchronous results are awaited by loops that call settle at most ten times and stop as soon as
 * the awaited value changes, so a stalled step ends in a failed assertion rather than a hang.
 */
package cn.soldalix.groups.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.services.MGTokenRefreshJobServer;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.AppStartTest;

/** The signed-in session and its token, and files going to and coming from the file host. */
public class SessionAndFilesTest extends AppTest {

    /**
     * The Robolectric application; preferences, file folders and string resources are all read
     * through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers a fixed account and signs in with its password. The assertion makes sure the login
     * page started its next page, so every test begins signed in.
     */
    private void signIn() throws Exception {
        register("13800000011", "secret11");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000011", "secret11")));
    }

    @Test
    public void sessionIsRestoredOnRestartAndItsTokenRefreshedBeforeItExpires() throws Exception {
        signIn();
        // Kept before the cache is cleared, so the restored token can be compared with it.
        String token = UserInfo.getInstance().getToken();
        UserManager.clearCacheLoginInfo(); // a new process knows nobody yet

        // Only persisted data can bring the token and account name back here, because the cached
        // login was just cleared.
        assertTrue(UserManager.restoreLoginInfo(app));
        assertEquals(token, UserInfo.getInstance().getToken());
        assertEquals("13800000011", UserInfo.getInstance().getLoginAccountName());

        SharedPreferences tokens = app.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
        String access = tokens.getString("access", null);
        // Precondition: the server knows the current access token, so the later null check shows
        // the refresh removed it rather than that it was never there.
        assertNotNull(server.getStore().get("accessTokens", access));
        Robolectric.buildService(MGTokenRefreshJobServer.class).create().startCommand(0, 1);
        // Moves the main looper's clock two hours ahead and runs every task that falls due within
        // that span.
        ShadowLooper.idleMainLooper(2, TimeUnit.HOURS);
        // Polls until the stored access token differs from the old one, for at most ten passes.
        for (int i = 0; i < 10 && access.equals(tokens.getString("access", null)); i++) {
            settle();
        }

        String fresh = tokens.getString("access", null);
        // A refresh rotates the token: the new one is stored and known to the server, and the old
        // one is gone from the server.
        assertNotEquals(access, fresh);
        assertNotNull(server.getStore().get("accessTokens", fresh));
        assertNull(server.getStore().get("accessTokens", access));
    }

    @Test
    public void fileUploadsToTheFileHostAndDownloadsIntoTheAppFolder() throws Exception {
        signIn();
        File source = new File(app.getFilesDir(), "notes.txt");
        Files.write(source.toPath(), "lesson notes".getBytes(StandardCharsets.UTF_8));
        // A single queue collects the replies of both the upload and the download, in order.
        BlockingQueue<Response> replies = new LinkedBlockingQueue<Response>();

        FileManager.getInstance(app).upload(source.getPath(), null, null, null, replies::add);
        // Waits up to ten seconds; on timeout poll returns null and the next line throws.
        Response uploaded = replies.poll(10, TimeUnit.SECONDS);
        FileResp.FileInfo info = ((FileResp) uploaded.getData()).getFile();
        assertEquals("notes.txt", info.getName());

        FileManager.DownloadParams params = new FileManager.DownloadParams();
        params.setUrl(ApiUrls.resolveFileUrl(info.getId()));
        // The copy goes to a different folder and name, so the byte check below proves the bytes
        // came from the host and not from the source file.
        File target = new File(app.getExternalCacheDir(), "notes-copy.txt");
        params.setFilePath(target.getPath());
        FileManager.getInstance(app).download(params, null, null, replies::add);
        for (int i = 0; i < 10 && replies.isEmpty(); i++) {
            settle();
        }

        assertNotNull(replies.poll());
        // The download must match the uploaded UTF-8 bytes exactly.
        assertArrayEquals("lesson notes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aRefusedRefreshForgetsTheTokensAndStopsRefreshing() throws Exception {
        signIn();
        SharedPreferences tokens = app.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
        server.getStore().remove("refreshTokens", tokens.getString("refresh", null)); // revoked

        // The refresh runs with a null callback, so its outcome is seen only in the preferences.
        new UserManager(app).refreshToken(null);
        for (int i = 0; i < 10 && tokens.getString("refresh", null) != null; i++) {
            settle();
        }

        assertNull(tokens.getString("refresh", null));
        // A refused refresh clears both the refresh token and the stored expiry, which then reads
        // as 0.
        assertEquals(0L, UserManager.getTokenExpiryTime(app));
    }

    @Test
    public void aRestoredSessionKeepsTheUsersName() throws Exception {
        signIn();
        String name = UserInfo.getInstance().getName();
        // A non-null name is required, otherwise restoring null would pass trivially.
        assertNotNull(name);
        UserInfo.getInstance().setName(null); // a new process knows nobody yet
        UserManager.clearCacheLoginInfo();

        assertTrue(UserManager.restoreLoginInfo(app));
        assertEquals(name, UserInfo.getInstance().getName());
    }

    @Test
    public void logoutForgetsTheTokens() throws Exception {
        signIn();
        SharedPreferences tokens = app.getSharedPreferences("auth_token", Context.MODE_PRIVATE);
        assertNotNull(tokens.getString("refresh", null));

        // No settle loop follows, so logout must clear the tokens before it returns.
        UserManager.logout(app);
        assertNull(tokens.getString("refresh", null));
        assertEquals(0L, UserManager.getTokenExpiryTime(app));
    }

    @Test
    public void aFileTheHostDoesNotHaveFailsAndLeavesNoFile() throws Exception {
        signIn();
        BlockingQueue<Response> replies = new LinkedBlockingQueue<Response>();
        FileManager.DownloadParams params = new FileManager.DownloadParams();
        // An id that no upload in this test produced.
        params.setUrl(ApiUrls.resolveFileUrl("424242"));
        File target = new File(app.getExternalCacheDir(), "missing.txt");
        params.setFilePath(target.getPath());

        FileManager.getInstance(app).download(params, null, null, replies::add);
        for (int i = 0; i < 10 && replies.isEmpty(); i++) {
            settle();
        }

        // The failure reply carries the action_failed string; if no reply arrived, poll returns
        // null and this line throws.
        assertEquals(app.getString(cn.soldalix.groups.R.string.action_failed), replies.poll().getMessage());
        assertTrue(!target.exists());
    }
}

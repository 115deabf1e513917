/*
 * Checks that the picture viewer pages through two pictures uploaded to the test server and shows
 * a loaded picture on the second page. The upload helper draws a solid-colour 40 by 30 PNG into
 * the app's files directory and sends it through the FileManager singleton. It then waits up to
 * ten seconds for the reply on a queue and turns the returned file id into a URL. The test signs
 * in a freshly registered user before uploading, opens the viewer at index 0, checks the "n/total"
 * title, moves to the second page, and looks for the pager child whose image view holds a
 * drawable.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/** Pictures kept on the file host are viewed one by one, paged, and load into the viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImagesTest extends AppTest {

    /** A picture uploaded through the app's file manager; its address on the file host. */
    private String upload(String name, int color) throws Exception {
        // The 40-pixel width is what the test's last assertion compares against, so changing the
        // bitmap size means changing that check too.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload callback adds each Response to this queue. If nothing arrives within ten
        // seconds, poll returns null, and the chained getData() then throws NullPointerException,
        // which fails the test.
        BlockingQueue<Response> replies = new LinkedBlockingQueue<Response>();
        FileManager.getInstance(RuntimeEnvironment.getApplication()).upload(f.getPath(), null, null, null, replies::add);
        return ApiUrls.resolveFileUrl(((FileResp) replies.poll(10, TimeUnit.SECONDS).getData()).getFile().getId());
    }

    @Test
    public void picturesArePagedAndLoadFromTheFileHost() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the pictures' cache
        register("13800000095", "secret95");
        awaitNextStarted(AppStartTest.signIn("13800000095", "secret95"));
        ArrayList<ViewImage> images = new ArrayList<>();
        // Both uploads finish before the viewer opens, and array order becomes page order: red is
        // the first page and blue the second.
        for (String url : new String[]{upload("red.png", Color.RED), upload("blue.png", Color.BLUE)}) {
            ViewImage image = new ViewImage();
            image.setRemoteUri(url);
            images.add(image);
        }

        // The last argument, 0, is the starting index, which matches the title reading "1/2"
        // before any page change.
        FragmentActivity page = Robolectric.buildActivity(ViewImages.class,
                ViewImages.createIntentFromList(RuntimeEnvironment.getApplication(), images, 0)).setup().get();
        settle();
        TextView title = page.findViewById(R.id.title_text);
        assertEquals("1/2", title.getText().toString());

        ViewPager pager = page.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        settle();
        assertEquals("2/2", title.getText().toString());
        ImageView shown = null;
        // A ViewPager keeps neighbouring pages as children besides the current one, so the loop
        // checks every child and keeps the last image view that has a drawable, instead of
        // trusting child order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView v = pager.getChildAt(i).findViewById(R.id.image);
            if (v.getDrawable() != null) {
                shown = v;
            }
        }
        assertNotNull(shown);
        assertEquals(40, shown.getDrawable().getIntrinsicWidth()); // the uploaded picture, not a placeholder
    }
}

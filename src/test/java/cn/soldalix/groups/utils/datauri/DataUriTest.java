package cn.soldalix.groups.utils.datauri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;

/** A data URI, as the pen practice page loads a word's picture, is decoded by the app's Glide module. */
public class DataUriTest extends AppTest {

    @Test
    public void dataUriIsDecodedIntoItsView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // The app's module reads the payload after the comma as Base64 whatever the header says;
        // Glide's own data URL loader would refuse a header without ";base64".
        String image = "data:image/png," + Base64.getEncoder().encodeToString(png.toByteArray());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(30, 20));
        Glide.with(activity).load(image).into(view);
        for (int i = 0; i < 10 && view.getDrawable() == null; i++) {
            settle();
        }

        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}

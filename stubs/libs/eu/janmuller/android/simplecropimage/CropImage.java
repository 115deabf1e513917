// Stand-in for simplecropimage's crop screen (eu.janmuller.android.simplecropimage), which no
// registry serves. It crops without user interaction: the largest centred area of the asked
// aspect ratio ("aspectX"/"aspectY"), scaled to "outputX" x "outputY" when given, saved to
// MediaStore.EXTRA_OUTPUT in "outputFormat"; RESULT_OK on success, RESULT_CANCELED otherwise.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = in.getStringExtra("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int ax = in.getIntExtra("aspectX", 0);
        int ay = in.getIntExtra("aspectY", 0);
        int w = source.getWidth();
        int h = source.getHeight();
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                w = h * ax / ay;
            } else {
                h = w * ay / ax;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int ox = in.getIntExtra("outputX", 0);
        int oy = in.getIntExtra("outputY", 0);
        if (ox > 0 && oy > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, ox, oy, true);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String name = in.getStringExtra("outputFormat");
        if (name != null) {
            try {
                format = Bitmap.CompressFormat.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                // JPEG stays
            }
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(format, 90, out);
            // Only the output Uri comes back as the result's data, because this stub never reads
            // the library's "return-data" extra and so never returns the cropped bitmap itself, as
            // the library's crop screen can.
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

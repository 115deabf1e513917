/*
 * Encodes a string as a 500 by 500 pixel QR code bitmap using ZXing with a UTF-8 character set
 * hint, drawing set modules black and the rest opaque white. Returns null if encoding throws
 * WriterException.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {

    public static Bitmap createQrCode(Context context, String url) {

        try {
            // 需要引入core包
            QRCodeWriter writer = new QRCodeWriter();
            int qz = 500;
            writer.encode(url, BarcodeFormat.QR_CODE, qz,qz);

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, qz, qz, hints);
            // Pixels are laid out row by row, so module (x, y) lands at index y * 500 + x, the
            // layout setPixels reads with a stride of 500.
            int pixels[] = new int[qz * qz];
            for (int y = 0; y < qz; y++) {
                for (int x = 0; x < qz; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qz + x] = 0xff000000;
                    } else {
                        pixels[y * qz + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(qz, qz, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qz, 0, 0, qz, qz);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}

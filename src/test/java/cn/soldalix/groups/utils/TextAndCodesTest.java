/*
 * Calls the app's static helpers directly and compares each answer with a fixed value: DateUtils,
 * NumberParser, PercentUtils, TextParser, StringUtils, QrCodeUtil and GeoDistance. The QR test
 * decodes the generated bitmap with ZXing, so it checks what the code says rather than its pixels.
 */
package cn.soldalix.groups.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Text, dates and numbers as the screens show them, and QR codes made from text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextAndCodesTest {

    @Test
    public void serverTimesRoundTripAndCountDays() {
        Date d = DateUtils.parseDate("2026-03-01 08:05:09");
        assertEquals("2026-03-01 08:05:09", DateUtils.formatServerTime(d));
        assertEquals("2026-03-01", DateUtils.formatDate(d));
        assertEquals("08:05", DateUtils.formatTime(d));
        // February 2026 has 28 days.
        assertEquals(2, DateUtils.daysBetween(null, "2026-02-27", "2026-03-01"));
        Calendar c = Calendar.getInstance();
        // getDayEnd keeps the same day and moves to its last millisecond, checked through hour 23
        // and millisecond 999.
        c.setTime(DateUtils.getDayEnd(d));
        assertEquals(23, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(999, c.get(Calendar.MILLISECOND));
    }

    @Test
    public void badTimesGiveNothing() {
        assertNull(DateUtils.parseDate(""));
        // Text with slashes in day, month, year order is not the server form, so parseDate gives
        // null instead of throwing.
        assertNull(DateUtils.parseDate("31/02/2026"));
        // toTimestamp falls back to 0 for text it cannot parse.
        assertEquals(0, DateUtils.toTimestamp("soon"));
        // The date form of an unparsable server time is the text itself.
        assertEquals("soon", DateUtils.formatDate("soon"));
    }

    @Test
    public void numbersAndPercentsOfStars() {
        assertEquals(Integer.valueOf(42), NumberParser.parseInteger("42"));
        // A trailing letter makes the whole text fail, so the result is 0, not a partial 12 and
        // not null.
        assertEquals(Integer.valueOf(0), NumberParser.parseInteger("12a"));
        // Five stars: 60% is the third star, and three stars are worth 60%.
        assertEquals(3, PercentUtils.findIndexForPercent(5, 60));
        assertEquals(60, PercentUtils.percentOf(5, 3));
    }

    @Test
    public void chineseNamesSortByPinyin() {
        // The key is expected to begin with the upper-case pinyin of the character and to keep the
        // Latin tail as typed; empty text gives null.
        String key = TextParser.parseText(RuntimeEnvironment.getApplication(), "张a");
        assertNotNull(key);
        assertTrue(key, key.startsWith("ZHANG"));
        assertTrue(key.endsWith("a"));
        assertNull(TextParser.parseText(RuntimeEnvironment.getApplication(), ""));
    }

    @Test
    public void stringChecksOfForms() {
        assertTrue(StringUtils.isValidIp("192.168.1.20"));
        assertFalse(StringUtils.isValidIp("192.168.1.256"));
        assertTrue(StringUtils.isValidMac("AA:bb:0c:11:22:33"));
        // Two empty ids are not treated as the same id.
        assertFalse(StringUtils.isSameId("", ""));
        // Both the slash and the space become underscores, and the extension stays.
        assertEquals("a_b_c.apk", StringUtils.toFileName("a/b c.apk"));
    }

    @Test
    public void qrCodeFromTextReadsBack() throws Exception {
        Bitmap bitmap = QrCodeUtil.createQrCode(RuntimeEnvironment.getApplication(), "https://example.org/join?g=12");
        assertNotNull(bitmap);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        // The pixels are copied as ARGB ints, the form RGBLuminanceSource takes, so the code can
        // be read without a device.
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // The top-left pixel is expected to be white, which means a light margin surrounds the
        // code.
        assertEquals(Color.WHITE, px[0]);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, px)))).getText();
        assertEquals("https://example.org/join?g=12", text);
    }

    @Test
    public void distanceBetweenPlacesIsInMetres() {
        // One degree of latitude on the sphere the code uses is about 111.3 km.
        assertEquals(111319.5, GeoDistance.haversineDistance(30.0, 120.0, 31.0, 120.0), 1.0);
    }
}

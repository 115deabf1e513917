/*
 * Converts pen Dot objects to fixed 20-byte records and back. toBytes writes eleven fields and the
 * type ordinal at one byte each, then the timestamp as eight big-endian bytes. parseDots cuts a
 * buffer into consecutive 20-byte records and reads each one-byte field back as unsigned 0–255. It
 * also recomputes the absolute coordinates with Dot.toAbsolute and returns the dots in buffer
 * order. A round trip keeps a field's value only when that value lies in 0..255.
 */
package cn.soldalix.hardware.pen.device;

import com.tqltech.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.List;

/**
 * 二进制解析Dot
 */
public class DotCodec {

    /**
     * Record length used by both methods: bytes 0–11 hold one field each and bytes 12–19 hold the
     * timestamp.
     */
    private static int recordSize = 20;

    /**
     * 转码成字节
     */
    public static byte[] toBytes(Dot dot) {
        // Each (byte) cast keeps only the low 8 bits of the value, so an x of 300 is stored as 44
        // and parses back as 44.
        byte[] record = new byte[recordSize];
        record[0] = (byte) dot.Counter;
        record[1] = (byte) dot.BookID;
        record[2] = (byte) dot.PageID;
        record[3] = (byte) dot.SectionID;
        record[4] = (byte) dot.OwnerID;
        record[5] = (byte) dot.angle;
        record[6] = (byte) dot.force;

        record[7] = (byte) dot.x;
        record[8] = (byte) dot.y;
        record[9] = (byte) dot.fx;
        record[10] = (byte) dot.fy;
        record[11] = (byte) dot.type.ordinal();
        long timelong = dot.timelong;
        // Most significant byte first: a timelong of 0x0102 gives record[18] = 1, record[19] = 2
        // and zeros in bytes 12–17.
        record[12] = (byte) (timelong >> 56);
        record[13] = (byte) (timelong >> 48);
        record[14] = (byte) (timelong >> 40);
        record[15] = (byte) (timelong >> 32);
        record[16] = (byte) (timelong >> 24);
        record[17] = (byte) (timelong >> 16);
        record[18] = (byte) (timelong >> 8);
        record[19] = (byte) (timelong);
        return record;
    }

    /**
     * 解析dots
     */
    public static List<Dot> parseDots(byte[] record) {
        List<Dot> list = new ArrayList<Dot>();
        // Null input or input shorter than one record yields an empty list, never null.
        if (record == null || record.length < recordSize) {
            return list;
        }
        int sumLen;
        // Whole records only: a 45-byte buffer gives sumLen 40, so two dots are parsed and the
        // last 5 bytes are ignored.
        if (record.length % recordSize == 0) {
            sumLen = record.length;
        } else {
            sumLen = record.length - record.length % recordSize;
        }

        for (int i = 0; i < sumLen; i += recordSize) {
            Dot dot = new Dot();
            // The & 0xFF mask reads each byte as unsigned, so a stored byte of -1 comes back as
            // 255.
            dot.Counter = (record[i] & 0xFF);
            dot.BookID = (record[i + 1] & 0xFF);
            dot.PageID = (record[i + 2] & 0xFF);
            dot.SectionID = (record[i + 3] & 0xFF);
            dot.OwnerID = (record[i + 4] & 0xFF);
            dot.angle = (record[i + 5] & 0xFF);
            dot.force = (record[i + 6] & 0xFF);

            dot.x = (record[i + 7] & 0xFF);
            dot.y = (record[i + 8] & 0xFF);
            dot.fx = (record[i + 9] & 0xFF);
            dot.fy = (record[i + 10] & 0xFF);
            dot.type = toDotType(record[i + 11] & 0xFF);

            // Absolute coordinates are not stored in the record; they are rebuilt from the decoded
            // x/fx and y/fy.
            dot.ab_x = Dot.toAbsolute(dot.x, dot.fx);
            dot.ab_y = Dot.toAbsolute(dot.y, dot.fy);

            long timelong = 0;
            // Each byte is widened to long before shifting, because a shift of an int by 56 would
            // be taken modulo 32. The last byte has a shift of 0, so it needs no cast.
            timelong += ((long) (record[i + 12] & 0xFF)) << 56;
            timelong += ((long) (record[i + 13] & 0xFF)) << 48;
            timelong += ((long) (record[i + 14] & 0xFF)) << 40;
            timelong += ((long) (record[i + 15] & 0xFF)) << 32;
            timelong += ((long) (record[i + 16] & 0xFF)) << 24;
            timelong += ((long) (record[i + 17] & 0xFF)) << 16;
            timelong += ((long) (record[i + 18] & 0xFF)) << 8;
            timelong += (record[i + 19] & 0xFF) << 0;
            dot.timelong = timelong;
            list.add(dot);
        }
        return list;
    }

    /**
     * The stored ordinal must be below DotType.values().length, otherwise this throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Dot.DotType toDotType(int type) {
        return Dot.DotType.values()[type];
    }
}

/*
 * Static helpers that convert ints to and from byte arrays and hex strings, and turn ASCII text
 * into full-width characters. intToHex is built on intToBytesLE, readIntFromBuffer on
 * bytesToIntLE, and hexToBytes on hexCharToNibble; no state is kept between calls.
 */
package cn.soldalix.groups.utils;

import android.support.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * byte字节工具
 */
public class ByteUtils {


    /**
     * 将一个整数值转换为十六进制格式的字符串（低字节在前）。
     *
     * @param value 要转换的整数。
     * @param size 表示值需要的字节数。
     *
     * @return 包含十六进制数据的字符串。
     */
    public static String intToHex(int value, int size) {
        byte[] bytes = intToBytesLE(value, size);
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < bytes.length; index++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so each byte prints as
            // exactly two lowercase digits; intToHex(0x1234, 2) gives "3412", low byte first.
            sb.append(String.format("%02x", bytes[index] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * @param length 总位数
     * @param value  十进制值
     * @return 按低位在前，高位在后循序的byte[]
     */
    public static byte[] intToBytesLE(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            // Byte i holds bits 8i to 8i+7; Java takes int shift distances modulo 32, so for a
            // length above 4, byte 4 repeats byte 0.
            bytes[i] = (byte) ((value >> (i * 8)) & 0xFF);
        }
        return bytes;
    }

    /**
     * 半角转换为全角
     */
    public static String toFullWidth(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Space becomes U+3000 and every other code point below 127 moves up by 65248 into the
            // full-width block, so 'A' (65) becomes U+FF21; characters from 127 up stay as they
            // are.
            if (c[i] == 32) {       //空格
                c[i] = (char) 12288;
            } else if (c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * bytes[] to int
     * 大端字节序
     */
    public static int bytesToIntBE(byte[] bytes) {
        // Reads only the first four bytes with bytes[0] most significant, so {0, 0, 1, 2} gives
        // 258; an array shorter than four throws.
        return (bytes[3] & 0xFF) | ((bytes[2] & 0xFF) << 8) | ((bytes[1] & 0xFF) << 16) | ((bytes[0] & 0xFF) << 24);
    }

    /**
     * 读取前length个字节，第一个字节为最高位
     */
    public static int bytesToIntLE(byte[] bytes, int length) {
        int r = 0x00;
        for (int i = 0; i < length; i++) {
            // The first byte is the most significant: {0x01, 0x02} with length 2 gives 0x0102,
            // which is 258.
            r += ((bytes[i] & 0xFF) << ((length - 1 - i) * 8));
        }
        return r;
    }

    /**
     * 将十进制整数字符串转化成大写十六进制，不足8位时前面补0
     */
    public static String longStringToHex8(String str) {
        // Non-numeric text throws NumberFormatException; "255" gives "ff", which is padded to
        // "000000FF".
        String a = Long.toHexString(Long.parseLong(str.trim()));
        if (a.length() < 8) {
            int addCount = 8 - a.length();
            for (int i = 0; i < addCount; i++) {
                a = "0" + a;
            }
        }
        return a.toUpperCase();
    }

    /**
     * bytes[] to hex formatted string
     */
    @Nullable
    public static String bytesToHex(byte[] buffer) {
        String h = "";
        StringBuilder builder = new StringBuilder(h);
        if (buffer != null && buffer.length > 0) {
            for (int i = 0; i < buffer.length; i++) {
                String temp = Integer.toHexString(buffer[i] & 0xFF);
                if (temp.length() < 2) {
                    builder.append(0);
                }
                builder.append(temp);
            }
        } else {
            return null;
        }
        return builder.toString();
    }


    /**
     * 返回大写十六进制字符对应的数值，非法字符返回-1
     */
    private static byte hexCharToNibble(char c) {
        String hexChars = "0123456789ABCDEF";
        return (byte) hexChars.indexOf(c);
    }

    /**
     * 从ByteBuffer中取得一个int值
     */
    public static int readIntFromBuffer(ByteBuffer buffer, int start, int length) {
        ((Buffer) buffer).position(start);
        // Leaves the buffer position just past the bytes read; if fewer than length bytes remain,
        // BufferUnderflowException is thrown.
        byte[] a = new byte[length];
        buffer.get(a);
        return bytesToIntLE(a, length);
    }

    /**
     * 把一个16进制字符串转化为byte[]
     */
    public static byte[] hexToBytes(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match the lookup table, and an odd length drops the
        // last character: "abc" gives one byte, 0xAB.
        s = s.toUpperCase();
        int nBytes = s.length() / 2;
        char[] cs = s.toCharArray();
        byte[] bytes = new byte[nBytes];
        for (int i = 0; i < nBytes; i++) {
            bytes[i] = (byte) ((hexCharToNibble(cs[2 * i]) << 4) | hexCharToNibble(cs[2 * i + 1]));

        }
        return bytes;
    }

    /**
     * 大端字节序
     * 由高字节转换为低字节
     */
    public static byte[] intToBytesBE(int a) {
        byte[] result = new byte[4];
        result[0] = (byte) ((a >> 24) & 0xFF);
        result[1] = (byte) ((a >> 16) & 0xFF);
        result[2] = (byte) ((a >> 8) & 0xFF);
        result[3] = (byte) (a & 0xFF);
        return result;
    }
}

package com.selnorex.bluetooth.utils;

/**
 * 字节转换工具, 多字节数值均为小端
 */
public class BaseUtil {

    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) {
            return "";
        }
        for (byte b : src) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() < 2) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    public static String byteArray2StringWithSpaces(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src != null) {
            for (int i = 0; i < src.length; i++) {
                if (i > 0) sb.append(' ');
                sb.append(bytesToHexString(new byte[]{src[i]}));
            }
        }
        return sb.toString();
    }

    /**
     * n bytes, low byte first: (0x0110, 2) gives {0x10, 0x01}.
     */
    public static byte[] intToByteArray(int value, int n) {
        byte[] bytes = new byte[n];
        intToByteArray(value, bytes, n, 0);
        return bytes;
    }

    /**
     * Writes n bytes of value, low byte first, into dst from offset on.
     */
    public static void intToByteArray(int value, byte[] dst, int n, int offset) {
        for (int i = 0; i < n; i++) {
            dst[offset + i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
    }

    /**
     * A timestamp as 4 bytes, low byte first (uint32 seconds on the band).
     */
    public static byte[] longToByte(long value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
        return bytes;
    }

    /**
     * Unsigned value of src[from..to] (both included), src[from] the lowest byte.
     */
    public static long bytesToLong(byte[] src, int from, int to) {
        long value = 0;
        for (int i = to; i >= from; i--) {
            value = (value << 8) | (src[i] & 0xFF);
        }
        return value;
    }

    public static int byteArrayToInt(byte[] src, int offset, boolean isBigEndian) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = src[offset + (isBigEndian ? i : 3 - i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    public static int byteArrayToInt(byte[] src) {
        return (int) bytesToLong(src, 0, src.length - 1);
    }
}

/*
 * Encodes values as byte arrays: an int as four big-endian bytes, a binary-digit string as one
 * byte.
 */
package cn.selnorex.l11.utils;

public class RemindHelper {

    /**
     * 4 字节大端，[3] 为最低字节
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 最多 8 位的 "0/1" 字符串转成一个字节，高位在前: "0011111" → 0x1F
     */
    public static byte[] binaryStr2Bytes(String binaryStr) {
        // A string worth more than 255 keeps only its low eight bits after the cast.
        return new byte[]{(byte) Integer.parseInt(binaryStr, 2)};
    }
}

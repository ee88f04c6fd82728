/*
 * Turns bytes into uppercase hex text, two digits per byte in array order, with no separators.
 */
package com.evvaren.reader.internal.util;

/**
 * 十六进制转换工具类
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转十六进制字符串
     *
     * @param bytes 字节数组
     * @return 大写十六进制字符串，无分隔符；null 返回 null
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0x0F drops the sign bits left by the shift: byte 0xAB (-85) gives A
            // then B, never a negative index.
            builder.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }
}

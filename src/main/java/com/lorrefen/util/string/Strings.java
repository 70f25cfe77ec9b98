package com.lorrefen.util.string;

import java.nio.charset.Charset;

/**
 * 字符串与字节的转换
 */
public class Strings {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static byte[] getBytes(String s, Charset charset) {
        return s.getBytes(charset);
    }

    public static String bytesToHexString(byte[] bytes, boolean upperCase) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return upperCase ? sb.toString().toUpperCase() : sb.toString();
    }
}

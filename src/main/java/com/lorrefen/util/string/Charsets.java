package com.lorrefen.util.string;

import java.nio.charset.Charset;

/**
 * 常用字符集
 */
public class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}

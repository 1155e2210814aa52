/*
 * Produces a lowercase hex MD5 digest of text, and random strings of lowercase letters and digits.
 */
package com.welvilin.sdk.newapi.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * md5摘要和随机字符串
 */
public class EncryptUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * @return 小写十六进制的md5，出错时返回空字符串
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, so -1 prints as "ff"; the 16 digest
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 由小写字母和数字组成的随机字符串
     */
    public static String getStringRandom(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Draws uniformly from the 36 characters of CHARS; a length of 0 or below returns an
            // empty string.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}

/*
 * Hex MD5 helper that turns either checked exception into an unchecked RuntimeException.
 */
package com.lorritix.happylife.oldfiles.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Encoder {

    /**
     * 返回 UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String encode(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a signed byte into 0 to 255, so byte -1 becomes 255 and
                // prints "ff". The %02x pattern pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}

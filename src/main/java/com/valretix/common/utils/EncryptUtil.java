package com.valretix.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as upper-case hex.
 */
public class EncryptUtil {

    public static String encryptSHA1ToString(String data) {
        return digest(data, "SHA-1");
    }

    public static String encryptMD5ToString(String data) {
        return digest(data, "MD5");
    }

    private static String digest(String data, String algorithm) {
        if (data == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(data.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(String.format("%02X", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }
}

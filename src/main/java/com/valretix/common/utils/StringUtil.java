package com.valretix.common.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String md5(String str) {
        return EncryptUtil.encryptMD5ToString(str).toLowerCase();
    }
}

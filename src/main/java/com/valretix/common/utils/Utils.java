package com.valretix.common.utils;

/**
 * Older name of the string helpers; md5 is {@link StringUtil#md5}.
 */
public class Utils {

    public static String md5(String str) {
        return StringUtil.md5(str);
    }
}

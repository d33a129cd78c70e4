// Stand-in for the SDK's DES decoder of the ids_config asset: it decodes nothing, so ResourceLoader reads the asset as plain JSON.
package com.valretix.adutil.utils;

public class Des {

    public static String decode(String key, String data) throws Exception {
        throw new UnsupportedOperationException("DES decoding is not available");
    }
}

package com.zenrimex.android.sdk.ads.utils.codec;

/**
 * The SDK keeps some of its strings (server addresses) encoded. No decoding is done in this
 * build: a string is handed back as it was given, still encoded.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String encoded) {
        return encoded;
    }
}

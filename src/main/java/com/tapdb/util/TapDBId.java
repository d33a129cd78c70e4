package com.tapdb.util;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device identity: a name-based UUID of the advertising id and the Android id, so the same
 * device gets the same identity again; a random UUID when neither id is known.
 */
public class TapDBId {

    public static String getTapDBId(String advertisingId, String androidId) {
        if (advertisingId == null && androidId == null) {
            return UUID.randomUUID().toString();
        }
        String name = advertisingId + "|" + androidId;
        return UUID.nameUUIDFromBytes(name.getBytes(Charset.forName("UTF-8"))).toString();
    }
}

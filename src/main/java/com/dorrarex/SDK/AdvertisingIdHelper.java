package com.dorrarex.SDK;

import android.content.Context;

/**
 * Fetches the advertising id once and keeps it in the preferences ("gaid") for the next start.
 * Until one is known the id type is UNKNOWN and no id is sent.
 */
class AdvertisingIdHelper {
    enum IdType {
        UNKNOWN, ADVERTISING_ID
    }

    private final IdType wanted;
    private volatile IdType idType = IdType.UNKNOWN;
    private volatile String id;

    AdvertisingIdHelper(IdType wanted) {
        this.wanted = wanted;
    }

    void fetch(final Context context, final PrefsStore prefs, boolean async) {
        String stored = prefs.getString("gaid");
        if (stored != null) {
            id = stored;
            idType = wanted;
        }
        Runnable lookup = new Runnable() {
            @Override
            public void run() {
                AdIdProvider.AdIdInfo info = AdIdProvider.getAdIdInfo(context);
                if (info != null && info.getId() != null) {
                    id = info.getId();
                    idType = wanted;
                    prefs.setString("gaid", id);
                } else {
                    Logger.debug("Dorrarex", ErrorCode.ADVERTISING_ERROR_CANNOT_GETID.toString());
                }
            }
        };
        if (async) {
            new Thread(lookup).start();
        } else {
            lookup.run();
        }
    }

    IdType getIdType() {
        return idType;
    }

    String getId() {
        return id;
    }
}

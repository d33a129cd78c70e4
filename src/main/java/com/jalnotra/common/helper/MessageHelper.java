package com.jalnotra.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalnotra.video.vast.model.VASTCreative;
import com.jalnotra.video.vast.model.VASTMediaFile;
import com.jalnotra.video.vast.model.VASTModel;
import com.jalnotra.video.vast.parser.MediaFileSelector;

import java.util.ArrayList;

/**
 * Handler messages, preference files and the VAST model check.
 */
public class MessageHelper {

    public static void sendMessage(Handler handler, int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Object getValue(Context context, String name, String key) {
        return getPreferences(context, name).getAll().get(key);
    }

    public static void removeValue(Context context, String name, String key) {
        getPreferences(context, name).edit().remove(key).commit();
    }

    /** Stores a long, int, boolean or, for anything else, its text. */
    public static void savePreference(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context, name).edit();
        if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    /** Takes removed off the long stored under key, never below 0. */
    public static void updateLong(Context context, String name, String key, long removed) {
        long total = getPreferences(context, name).getLong(key, 0);
        savePreference(context, name, key, Math.max(0, total - removed));
    }

    /**
     * A model is valid when its creatives, as the selector filters them, give a media file the
     * selector picks; that file becomes the first creative's picked video.
     */
    public static boolean isValidModel(VASTModel model, MediaFileSelector selector) {
        ArrayList creatives = selector.filterCreatives(model.getCreativeList());
        if (creatives == null || creatives.isEmpty())
            return false;
        VASTCreative creative = (VASTCreative) creatives.get(0);
        VASTMediaFile file = selector.pickMediaFile(creative.getMediaFiles());
        if (file == null)
            return false;
        model.setCreativeList(creatives);
        creative.setPickedMediaFile(file);
        return true;
    }
}

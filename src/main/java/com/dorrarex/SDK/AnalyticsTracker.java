package com.dorrarex.SDK;

import com.dorrarex.SDK.orm.BuryPointDataItem;

import org.json.JSONObject;

import java.util.Map;

/**
 * Records SDK analytics points ("bury points") as rows of BuryingPointTable; uploadBuryPoints
 * sends them through LogManager.
 */
class AnalyticsTracker {
    static void track(String name, Map params, int type) {
        track(name, params, type, 0);
    }

    static void track(String name, Map params, int type, long duration) {
        if (Dorrarex.sharedInstance().getContext() == null) {
            return;
        }
        try {
            JSONObject info = params == null ? new JSONObject() : new JSONObject(params);
            info.put("name", name);
            BuryPointDataItem item = new BuryPointDataItem(type, System.currentTimeMillis(), duration,
                    info.toString(), 0);
            DbManager.getInstance(Dorrarex.sharedInstance().getContext()).insert(item, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

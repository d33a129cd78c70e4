/*
 * Keeps a daily impression counter per ad block in preferences, stored under the block ID as the
 * JSON that ShowLimit.encode produces. getShowLimit reads that record or writes a fresh one with
 * zero impressions. syncShowLimit zeroes the count once local midnight has passed, and
 * updateShowLimit adds one impression. Days are compared by the local-midnight timestamp from
 * getCurrentDayZeroPoint.
 */
package com.valretix.helper;

import android.text.TextUtils;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper class do show limit repeat.
 */
public class ShowLimitHelper {

	private static final String TAG = "ValretixAds_ShowLimitHelper";

	public static ShowLimit getShowLimit(String ourBlockId) {
		String showLimitStr = PrefUtil.getString(ourBlockId, null);
		// Unparsable JSON is only printed, and insertShowLimit then overwrites it, so the old
		// count is lost.
		if (!TextUtils.isEmpty(showLimitStr)) {
            try {
                JSONObject jsonObject = new JSONObject(showLimitStr);
                return new ShowLimit(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		// Missing or unparsable stored record: create a fresh one.
		return insertShowLimit(ourBlockId);
	}

    private static ShowLimit insertShowLimit(String ourBlockId) {
		if (TextUtils.isEmpty(ourBlockId)) {
			LogUtil.e(TAG, "insertShowLimit ourBlockId not be null");
			return null;
		}
		ShowLimit showLimit = new ShowLimit();
		showLimit.setBlockId(ourBlockId);
		showLimit.setImpression(0);
		showLimit.setDayZeroPoint(getCurrentDayZeroPoint());
		PrefUtil.putString(ourBlockId, showLimit.encode(null).toString());
		return showLimit;
	}

	public static ShowLimit syncShowLimit(String ourBlockId) {
		// Requires a non-empty ourBlockId; getShowLimit returns null only for an empty ID.
		ShowLimit showLimit = getShowLimit(ourBlockId);
		long localDayZeroTimeStamp = showLimit.getDayZeroPoint();
		long currentDayZeroTimeStamp = getCurrentDayZeroPoint();
		// Only a strictly later midnight resets the count; a stored point in the future, for
		// example after the clock moved back, is kept along with its count.
		if (currentDayZeroTimeStamp > localDayZeroTimeStamp) {
			showLimit.setImpression(0);
			showLimit.setDayZeroPoint(currentDayZeroTimeStamp);
			PrefUtil.putString(ourBlockId, showLimit.encode(null).toString());
		}
		return showLimit;
	}

	public static void updateShowLimit(String ourBlockId) {
		if (TextUtils.isEmpty(ourBlockId)) {
			LogUtil.e(TAG, "updateShowLimit ourBlockId not be null");
			return;
		}
		ShowLimit showLimit = getShowLimit(ourBlockId);

		if(showLimit == null) {
		    showLimit = insertShowLimit(ourBlockId);
        } else {
            long currentDayZeroTimeStamp = ShowLimitHelper.getCurrentDayZeroPoint();
            long localDayZeroTimeStamp = showLimit.getDayZeroPoint();
            // Example: if the stored midnight equals today's and the count is 3, it becomes 4. If
            // they differ, the day moves to today and the count restarts at 1, which includes this
            // impression.
            if (currentDayZeroTimeStamp == localDayZeroTimeStamp) {
                showLimit.setImpression(showLimit.getImpression() + 1);
            } else {
                showLimit.setDayZeroPoint(currentDayZeroTimeStamp);
                showLimit.setImpression(1);
            }
            PrefUtil.putString(ourBlockId, showLimit.encode(null).toString());
        }
	}

	private static long getCurrentDayZeroPoint() {
		// Uses the default time zone and the current time; for example, 15:42:10.500 today becomes
		// today at 00:00:00.000, in epoch milliseconds.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

}

package com.valretix.common.download;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers that hear DownloadManager's complete and notification-clicked broadcasts.
 */
public abstract class CompleteBaseReceiver extends BroadcastReceiver {
}

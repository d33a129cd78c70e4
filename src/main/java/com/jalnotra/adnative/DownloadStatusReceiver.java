/*
 * Turns the three local download broadcasts that AdViewNative registers for into what-2 messages
 * on its CallbackHandler, with arg1 8 for downloaded, 4 for downloading and 16 for the status
 * action; any other action sends nothing.
 */
package com.jalnotra.adnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class DownloadStatusReceiver extends BroadcastReceiver
{

	public final void onReceive(Context context, Intent intent)
	{
		Message message = new Message();
		message.what = 2;
		if (intent.getAction().equals("download_status_downloaded"))
		{
			message.arg1 = 8;
			adView.callbackHandler.sendMessage(message);
		} else
		if (intent.getAction().equals("download_status_downloading"))
		{
			message.arg1 = 4;
			adView.callbackHandler.sendMessage(message);
		} else
		if (intent.getAction().equals("download_status_status"))
		{
			message.arg1 = 16;
			adView.callbackHandler.sendMessage(message);
			return;
		}
	}

	private AdViewNative adView;

	/**
	 * The view is kept only to reach its callbackHandler.
	 */
	DownloadStatusReceiver(AdViewNative adViewNative) {
		super();
		adView = adViewNative;
	}
}

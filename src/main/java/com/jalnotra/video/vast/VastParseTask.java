/*
 * Runnable that fetches and parses the VAST document at a URL. On result 0 it stores the valid
 * models on the owner and calls onModelsParsed; any other result is reported as the error code.
 */
package com.jalnotra.video.vast;

import com.jalnotra.video.vast.parser.VASTParser;
import com.jalnotra.video.web.RemoteFetcher;

final class VastParseTask implements Runnable {
	private VastManager owner;

	private String vastUrl;

	VastParseTask(VastManager vastManager, String url) {
		this.owner = vastManager;
		vastUrl = url;
	}

	@Override
	public final void run() {
		RemoteFetcher fetcher = new RemoteFetcher(owner.context);
		VASTParser vastParser = new VASTParser(fetcher);
		int result = vastParser.process(vastUrl);
		if (result == 0) {
			owner.vastModels = vastParser.getValidModels();
			VastManager.onModelsParsed(owner);
		} else {
			owner.notifyError(result);
		}

	}
}

/*
 * WebView with JavaScript enabled and scrollbars hidden. It records whether a press has arrived
 * and consumes move events.
 */
package com.jalnotra.video.web;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class TouchWebView extends WebView {

	private boolean touched = false;

	public TouchWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setScrollbarFadingEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

	}
	public final boolean isTouched(){
		
		return touched;
		
	}
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		
		switch (ev.getAction()) {
		// The flag stays true once set; nothing here clears it.
		case MotionEvent.ACTION_DOWN:
			touched = true;
			break;

		case MotionEvent.ACTION_MOVE:
			// Move events return true without reaching WebView's own handling.
			return true;

		default:
			break;
		}
		Log.i("touch", "action_onTouchEvent= " + ev.getAction());
		return super.onTouchEvent(ev);

	}
}

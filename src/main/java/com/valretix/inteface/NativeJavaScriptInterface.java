/*
 * Callbacks for skip, click and close, where skip carries a time value.
 */
package com.valretix.inteface;

public interface NativeJavaScriptInterface {

    public void onSkip(long skipTime);

    public void onClick();

    public void onClose();
}

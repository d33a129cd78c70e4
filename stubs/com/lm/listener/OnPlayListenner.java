// Stand-in for the Lmjoy video SDK's play listener (com.lm.listener.OnPlayListenner).
package com.lm.listener;

public interface OnPlayListenner {
    void onPlayFinish();

    void onPlayFail(String msg);

    void onDownloadAction();

    void onVideoDetailClose();
}

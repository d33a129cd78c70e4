package com.jalnotra.video;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalnotra.obj.AdBean;

/**
 * Posts VideoRequestTask results back to the thread that created it. The no-argument Handler binds
 * to that thread's Looper.
 */
public final class ReceiveHandler extends Handler {
    private VideoReceiveListener listener = null;

    public ReceiveHandler(VideoReceiveListener videoListener) {
        listener = videoListener;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // what 1 carries the AdBean under "adsBean", holding the VAST XML and the duration.
            case 1:
                //get video success
                if (listener!=null)
                    listener.onReceivedVideo(((AdBean) msg.getData().getSerializable("adsBean")).getVastXml()
                            , ((AdBean) msg.getData().getSerializable("adsBean")).getVideoDuration());
                break;

            // what 2 carries an optional "msg". An empty one becomes a default text. The error
            // code passed on is always 2.
            case 2:
                String message = msg.getData().getString("msg");
                if (TextUtils.isEmpty(message))
                    message = "Unknow Error";
                if (listener!=null)
                    listener.onFailedReceived(2, message);
                break;
        }
    }
}

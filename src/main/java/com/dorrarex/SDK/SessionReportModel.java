package com.dorrarex.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Uses the same API model id as ReportModel, but each module posts to its own handler, so messages
 * never cross.
 */
public class SessionReportModel extends AdModule {

    protected SessionReportModel() {
        super(null);
    }

    private void postReportOk() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_REPORT.getId();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void postReportFailed() {
        Message msg = Message.obtain();
        msg.what = ApiModel.DORRAREX_API_MODEL_REPORT.getId();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }


    @Override
    public ApiCallback createCallback() {
        return new ApiCallback() {
            @Override
            public void onError(Error error) {

                postReportFailed();
            }

            @Override
            public void onSuccess(JSONObject json) {
                postReportOk();
            }
        };
    }

    @Override
    public void initHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                ApiModel model = ApiModel.values()[msg.what];
                Logger.info("Dorrarex", "DorrarexAPIModel :" + model);
                boolean isSuccess = msg.arg1 > 0 ? true : false;

                switch (model) {
                    case DORRAREX_API_MODEL_REPORT:
                        // On success, clears reported sessions and TrackingEvent2 rows. On
                        // failure, both are left in place.
                        if (isSuccess) {
                            dorrarex.getPrefsStore().clearReportedSessions();
                            // Takes its context from the shared instance, not from this module.
                            DbManager.getInstance(Dorrarex.sharedInstance().getContext()).deleteAll(TrackingEvent2.class,null);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }
}

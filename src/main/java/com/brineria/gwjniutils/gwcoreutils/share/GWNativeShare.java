package com.brineria.gwjniutils.gwcoreutils.share;

import android.app.Activity;
import android.content.Intent;

// 系统分享
public class GWNativeShare {
    public static void openShareDialog(Activity activity, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}

package com.brineria.gwjniutils.gwcoreutils.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Transparent activity that makes the system permission request and hands the result back to the
 * request that started it.
 */
public class PermissionActivity extends Activity {
    static final String KEY_PERMISSIONS = "permissions";
    static final String KEY_REQUEST_CODE = "requestCode";

    interface ResultListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    static ResultListener sListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions == null || sListener == null) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, getIntent().getIntExtra(KEY_REQUEST_CODE, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ResultListener listener = sListener;
        sListener = null;
        finish();
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions, grantResults);
        }
    }
}

package com.brineria.gwjniutils.gwcoreutils.permission;

// 权限组
public final class Permission {
    public static final String[] STORAGE = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static final String[] NETWORK = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE"};

    public static final String[] PHONE = new String[]{
            "android.permission.READ_PHONE_STATE"};

    private Permission() {
    }
}

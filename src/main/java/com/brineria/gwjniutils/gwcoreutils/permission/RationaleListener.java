package com.brineria.gwjniutils.gwcoreutils.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}

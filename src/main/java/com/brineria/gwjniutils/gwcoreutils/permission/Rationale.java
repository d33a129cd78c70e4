package com.brineria.gwjniutils.gwcoreutils.permission;

// 用户曾拒绝过时的说明：继续申请或放弃
public interface Rationale {
    void cancel();

    void resume();
}

package com.valretix.adutil;

/**
 * @file JumpListener
 * @brief 跳转回调
 */
public interface JumpListener {

    /** 浏览器关闭的时候回调*/
    void onBrowserClose();

}

package com.valretix.platform.core;

/**
 * 广告生命周期
 *
 */
public interface IUILifecycle extends IUIDestroy, IUIDisplay {

}

package com.valretix.platform.nativead;

import com.valretix.inteface.NativePlatformInterface;

/**
 * Base of the native platforms; each implements the whole interface itself.
 */
public abstract class BaseNativePlatform implements NativePlatformInterface {
}

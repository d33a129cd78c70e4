package com.dorrarex.SDK;

/**
 * Debug log receiver handed to Dorrarex.setDebugCallBack; the SDK only holds it.
 */
public interface DebugLogCallBack {
}

/*
 * Callback that hands one boolean result back to its caller.
 */
package com.dorrarex.SDK;

public interface BooleanCallback {
    void onResult(boolean result);
}

/*
 * Keeps one process-wide AdInfoManager in a lazily loaded holder class; getAdParams is
 * synchronized, so the first call creates the shared AdRequestInfo once and every later call
 * returns that same object.
 */
package com.dorrarex.SDK;

public class AdInfoManager {
    private AdInfoManager() {
    }

    ;

    private static class InstanceHolder {
        private static final AdInfoManager INSTANCE = new AdInfoManager();
    }

    public static AdInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdRequestInfo adParams = null;

    public synchronized AdRequestInfo getAdParams() {
        if (this.adParams == null) {
            this.adParams = new AdRequestInfo();
        }
        return this.adParams;
    }


}

/*
 * Callback told when an ad's file of a given type is ready.
 */
package com.dorrarex.SDK;

interface FileReadyListener {

    public void onFileReady(String aiId, FileAdType adType, boolean isCached);
}

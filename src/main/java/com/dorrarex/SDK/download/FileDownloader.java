package com.dorrarex.SDK.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs download jobs two at a time, in the order they were queued.
 */
public class FileDownloader {
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public void enqueue(DownloadJob job) {
        executor.execute(job);
    }
}

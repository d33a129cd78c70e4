package com.valretix.adutil.network;

public interface DownloadListener {
	
	public void onDownloadStarted();
	
	public void onDownloadProcess(double speed, long progress);
	
	public void onDownloadCompleted();
	
	public void onDownloadFailed(String errorMsg);
	
}

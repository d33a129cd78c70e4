/*
 * Bookkeeping for the on-disk VAST video cache, through the VideoCacheListener callbacks. Files
 * live under CachePaths.videoCacheDir, and each one is recorded in the "local_dw_video" preference
 * store under its file name. The stored value is a timestamp and a size joined by '_', and the
 * store also holds a "total_size" entry. Success and failure callbacks update counters on the
 * owning VastManager. VastManager.onAllVideosCached is called once the cached count reaches the
 * number of models.
 */
package com.jalnotra.video.vast;

import android.text.TextUtils;

import com.jalnotra.common.helper.MessageHelper;
import com.jalnotra.util.AdNetworkUtil;
import com.jalnotra.utils.CachePaths;
import com.jalnotra.utils.VideoCacheListener;
import com.jalnotra.video.vast.model.VASTModel;

import java.io.File;
import java.util.Map;

final class VastCacheCallback implements VideoCacheListener {
	private VastManager owner;

	VastCacheCallback(VastManager owner) {
		this.owner = owner;
	}

	/**
	 * Returns 1 when a recorded file exists with exactly the expected size, 0 when the video must
	 * be downloaded, and -1 when a stale file cannot be deleted or any step throws.
	 */
	@Override
	public final int checkLocalVideo(String videoUrl, String videoName, long videoSize) {
		try {
			File localFile = new File(CachePaths.videoCacheDir + videoName);
			String value = (String) MessageHelper.getValue(owner.context, "local_dw_video", videoName);
			// With no record, the video counts as not cached even if a file exists on disk.
			if (value == null) {
				return 0;
			}
			if (localFile.exists() && localFile.length() == videoSize) {
				return 1;
			} else if (localFile.exists() && (localFile.length() != videoSize)) {
				// A size mismatch means a stale or partial file, so it is deleted and its record
				// dropped, passing its recorded size to updateLong on total_size.
				boolean deleteFlag = localFile.delete();
				if (deleteFlag) {
					MessageHelper.removeValue(owner.context, "local_dw_video", videoName);
					MessageHelper.updateLong(owner.context, "local_dw_video", "total_size", Long.valueOf(value.split("_")[1]));
					return 0;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The index picks the model whose media URL is replaced by the local path, so that model uses
	 * the cached file.
	 */
	@Override
	public final void onVideoCached(int vastModelIndex, String localPath) {
		owner.cachedVideoCount++;
		VASTModel model = owner.vastModels.get(vastModelIndex);
		model.setPickedMediaFileURL(localPath);
		if (owner.cachedVideoCount >= owner.vastModels.size()) {
			VastManager.onAllVideosCached(owner);
		}
	}

	/**
	 * Returns true when no total is recorded or total plus new size fits. Returns false when the
	 * video alone reaches the cap or eviction uses up its rounds.
	 */
	@Override
	public final boolean ensureCacheSpace(long videoSize) {
		Object total_size = MessageHelper.getValue(owner.context, "local_dw_video", "total_size");
		if (total_size == null) {
			return true;
		}

		String total_size_s = total_size.toString();
		long totalSizeLong;
		if (TextUtils.isEmpty(total_size_s)) {
			return true;
		} else
			totalSizeLong = Long.valueOf(total_size_s);
		int maxCacheSizeMB = 20;
		byte maxCacheSize = 50;

		Map<String, ?> allValue = null;
		String urlKey = "";
		long tmpNex = -1;
		long tmp = System.currentTimeMillis();

		AdNetworkUtil.log("totalSize=" + totalSizeLong);

		// The cap is 1024*1024*20 = 20971520 bytes, and a video of that size or more can never
		// fit.
		if (videoSize >= 1024L * 1024 * maxCacheSizeMB) {
			AdNetworkUtil.log("video size too large =" + videoSize);
			return false;
		}
		// The counter limits eviction to 51 rounds (i from 0 to 50), so records that never get
		// removed cannot keep the loop running.
		int i;
		// each round removes the oldest cached video until the new one fits
		for (i = 0; (totalSizeLong + videoSize) > (1024L * 1024 * maxCacheSizeMB)
				&& i <= maxCacheSize; i++) {
			allValue = MessageHelper.getPreferences(owner.context, "local_dw_video").getAll();
			urlKey = "";
			tmp = System.currentTimeMillis();
			for (String key : allValue.keySet()) {
				if (!TextUtils.isEmpty(key) && !key.equals("total_size")) {

					String value = (String) MessageHelper.getValue(owner.context, "local_dw_video", key);
					if (!TextUtils.isEmpty(value)) {
						// stored value is a timestamp and a size joined by '_'
						String[] values4File = value.split("_");
						tmpNex = Long.valueOf(values4File[0]);
						// Keeps the smallest positive timestamp earlier than now, which is the
						// oldest entry; for example, timestamps 300 and 200 leave urlKey on the
						// 200 entry.
						if (tmpNex > 0 && tmpNex < tmp) {
							tmp = tmpNex;
							urlKey = key;
						}
					}
						
				}
			}

			if (!TextUtils.isEmpty(urlKey)) {
				File localFile = new File(CachePaths.videoCacheDir + urlKey);
				if (localFile.exists()) {
					boolean deleteFlag = localFile.delete();
					if (!deleteFlag) {
						// A failed delete keeps the record, so the same key is picked again next
						// round and costs another round.
						continue;
					}
					String value = (String) MessageHelper.getValue(owner.context, "local_dw_video", urlKey);
					if (TextUtils.isEmpty(value)) {
						continue;
					}
					String[] values4File = value.split("_");
					MessageHelper.removeValue(owner.context, "local_dw_video", urlKey);
					MessageHelper.updateLong(owner.context, "local_dw_video", "total_size", Long.valueOf(values4File[1]));
				} else {
					String value = (String) MessageHelper.getValue(owner.context, "local_dw_video", urlKey);
					if (TextUtils.isEmpty(value)) {
						continue;
					}
					String[] values4File = value.split("_");
					MessageHelper.removeValue(owner.context, "local_dw_video", urlKey);
					MessageHelper.updateLong(owner.context, "local_dw_video", "total_size", Long.valueOf(values4File[1]));

				}
				// The loop condition depends on this re-read total.
				totalSizeLong = (Long) MessageHelper.getValue(owner.context, "local_dw_video", "total_size");
			}

		}

		if (i > maxCacheSize) {
			return false;
		}

		return true;
	}

	/**
	 * Returns false only when the directory is missing and mkdirs fails.
	 */
	@Override
	public final boolean ensureCacheDir() {
		File f = new File(CachePaths.videoCacheDir);
		if (!f.exists()) {
			return f.mkdirs();
		}
		return true;
	}

	@Override
	public final void onVideoCacheFailed(int errorCode) {
		owner.cachedVideoCount--;
		if (!owner.errorReported) {
			owner.notifyError(errorCode);
			VastManager.setLoadFailed(owner, true);
		}

	}
}

package com.valretix.adutil.network;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.InterstitialConfigManager;
import com.valretix.config.NativeConfigManager;
import com.valretix.config.SplashConfigManager;
import com.valretix.config.VideoConfigManager;

public class AdxReportHelper {

	public static void report(AdData.AdInfo adInfo, String eventType) {
		report(adInfo, null, eventType);
	}

	public static void report(AdData.AdInfo adInfo, String blockId, String eventType) {
		ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(1)
				.setAdType(adInfo.getpAdType())
				.setBidId(adInfo.getpBidId())
				.setDspId(adInfo.getpDspId())
				.setOutBidId(adInfo.getpOutBidId())
				.setAdId(adInfo.getBasicInfo().getAdId())
				.setEventType(eventType)
				.setBlockId(blockId)
				.setPrice(adInfo.getBasicInfo().getPrice())
				.setCurrency(adInfo.getBasicInfo().getCurrency())
				.setOriginalityId(adInfo.getBasicInfo().getOriginalityId())
				.setChargeType(adInfo.getBasicInfo().getChargeType());
		
		if("16".equals(eventType)) {
			builder.setUserTime(adInfo.getpUsedTime());
		}
		if("05".equals(eventType)) {
			switch (adInfo.getpAdType()) {
			case 1: 
				VideoConfigManager videoProcessor = (VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(1, null);
				if(null != videoProcessor) {
					builder.setEventValue(videoProcessor.getReadyPlatforms());
				}
				break;
			case 2:
				InterstitialConfigManager insterstitialProcessor = (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(2, null);
				if(null != insterstitialProcessor) {
					builder.setEventValue(insterstitialProcessor.getReadyPlatforms(builder.getBlockId()));
				}
				break;
			case 5:
				NativeConfigManager nativeProcessor = (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(5, builder.getBlockId());
				if(null != nativeProcessor) {
					builder.setEventValue(nativeProcessor.getReadyPlatforms());
				}
				break;
			default :
				break;
			}
		}
		ReportHelper.getInstance().postReport(addExtraInfo(adInfo.getpAdType(), builder));
	}
	
	
	public static synchronized ReportHelper.Builder addExtraInfo(int adSource, ReportHelper.Builder builder) {
		switch (adSource) {
		case 4:
			SplashConfigManager splashProcessor = (SplashConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(4, null);
			if(null != splashProcessor) {
				ServerInfo serverInfo = splashProcessor.getServerInfo();
				if(null != serverInfo) {
					builder.setUserType(serverInfo.getUserType());
					builder.setConfigId(serverInfo.getConfigId());
				}
			}
			break;
		case 1:
			VideoConfigManager videoProcessor = (VideoConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(1, null);
			if(null != videoProcessor) {
				ServerInfo serverInfo = videoProcessor.getServerInfo();
				if(null != serverInfo) {
					builder.setUserType(serverInfo.getUserType());
					builder.setConfigId(serverInfo.getConfigId());
				}
			}
			break;
		case 2:
			InterstitialConfigManager insterstitialProcessor = (InterstitialConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(2, null);
			if(null != insterstitialProcessor) {
				ServerInfo serverInfo = insterstitialProcessor.getServerInfo();
				if(null != serverInfo) {
					builder.setUserType(serverInfo.getUserType());
					builder.setConfigId(serverInfo.getConfigId());
				}
			}
			break;
		case 5:
			NativeConfigManager nativeProcessor = (NativeConfigManager) AdConfigAnalysis.getInstance().getConfigProcessor(5, builder.getBlockId());
			if(null != nativeProcessor) {
				ServerInfo serverInfo = nativeProcessor.getServerInfo();
				if(null != serverInfo) {
					builder.setUserType(serverInfo.getUserType());
					builder.setConfigId(serverInfo.getConfigId());
				}
			}
			break;
		default:
			break;
		}
		
		return builder;
	}
}

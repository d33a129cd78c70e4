package com.jalnotra.obj;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One ad as the server sent it, with what the views add while showing it (sizes, touch points).
 * The parsers use the server's short key names (setAdi, setAl, ...), the views the long ones;
 * both reach the same field.
 */
public class AdBean implements Serializable {
    private final long createTime = System.currentTimeMillis();
    private String adId;
    private Integer adType;
    private String html;
    private String positionId;
    private String downloadAppName;
    private String downloadAppIcon;
    private String downloadPackageName;
    private Integer downloadAppSize;
    private String linkUrl;
    private int orientation;
    private int videoDuration;
    private String[] videoSources;
    private Integer adWidth;
    private Integer adHeight;
    private HashMap<String, String[]> extEvents;
    private HashMap<String, String[]> extClicks;
    private String iconUrl;
    private String ai;
    private String imageList;
    private String backgroundImageUrl;
    private String bgColor;
    private String titleColor;
    private String subTitle;
    private String title;
    private String description;
    private String serverUrl;
    private String gifUrl;
    private Integer actionType;
    private String appPackageName;
    private String deeplink;
    private Integer rlt;
    private Integer dlt;
    private String pta;
    private Long cet;
    private Integer sdt;
    private String fallback;
    private Integer vat;
    private Integer cnl;
    private String displayMonitorUrl;
    private String clickMonitorUrl;
    private NativeAdBean nativeAdBean;
    private String src;
    private String leftMarkUrl;
    private String rightMarkUrl;
    private String urlPrefix = "";
    private String behaveBgColor;
    private String subTitleColor;
    private int linkType;
    private int displaySeconds;
    private int countdownSeconds;
    private int logoMode;
    private int reportType;
    private int displayStyle;
    private String clickRect;
    private int rawWidth;
    private int rawHeight;
    private String logoImageUrl;
    private Integer downX;
    private Integer downY;
    private Integer upX;
    private Integer upY;
    private Integer clickAreaWidth;
    private Integer clickAreaHeight;

    public long getCreateTime() {
        return createTime;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdi(String adId) {
        this.adId = adId;
    }

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public void setAt(Integer adType) {
        this.adType = adType;
    }

    public String getVastXml() {
        return html;
    }

    public String getHtml() {
        return html;
    }

    public String getHtmlContent() {
        return html;
    }

    public void setVastXml(String html) {
        this.html = html;
    }

    public void setXs(String html) {
        this.html = html;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setDownloadAppName(String downloadAppName) {
        this.downloadAppName = downloadAppName;
    }

    public void setDan(String downloadAppName) {
        this.downloadAppName = downloadAppName;
    }

    public void setDownloadAppIcon(String downloadAppIcon) {
        this.downloadAppIcon = downloadAppIcon;
    }

    public void setDai(String downloadAppIcon) {
        this.downloadAppIcon = downloadAppIcon;
    }

    public void setDownloadPackageName(String downloadPackageName) {
        this.downloadPackageName = downloadPackageName;
    }

    public void setDpn(String downloadPackageName) {
        this.downloadPackageName = downloadPackageName;
    }

    public void setDownloadAppSize(Integer downloadAppSize) {
        this.downloadAppSize = downloadAppSize;
    }

    public void setDas(Integer downloadAppSize) {
        this.downloadAppSize = downloadAppSize;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setAdLink(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setAl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVideoSources(String[] videoSources) {
        this.videoSources = videoSources;
    }

    public Integer getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(Integer adWidth) {
        this.adWidth = adWidth;
    }

    public Integer getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(Integer adHeight) {
        this.adHeight = adHeight;
    }

    public HashMap<String, String[]> getDisplayTrackMap() {
        return extEvents;
    }

    public void setExtEvents(HashMap<String, String[]> extEvents) {
        this.extEvents = extEvents;
    }

    public HashMap<String, String[]> getClickTrackMap() {
        return extClicks;
    }

    public void setExtClicks(HashMap<String, String[]> extClicks) {
        this.extClicks = extClicks;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setAic(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAi() {
        return ai;
    }

    public void setAi(String ai) {
        this.ai = ai;
    }

    public String getApiText() {
        return imageList;
    }

    public String getImageList() {
        return imageList;
    }

    public String getImageUrls() {
        return imageList;
    }

    public void setApi(String imageList) {
        this.imageList = imageList;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setAbi(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBackgroundColor() {
        return bgColor;
    }

    public void setAbc(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTextColor() {
        return titleColor;
    }

    public void setAtc(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setAst(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setAti(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setAte(String description) {
        this.description = description;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setSu(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setGiu(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public Integer getAct() {
        return actionType;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setAct(Integer actionType) {
        this.actionType = actionType;
    }

    public void setApn(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setAdl(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setRlt(Integer rlt) {
        this.rlt = rlt;
    }

    public void setDlt(Integer dlt) {
        this.dlt = dlt;
    }

    public void setPta(String pta) {
        this.pta = pta;
    }

    public void setCet(Long cet) {
        this.cet = cet;
    }

    public void setSdt(Integer sdt) {
        this.sdt = sdt;
    }

    public String getBrowserUrl() {
        return fallback;
    }

    public void setFallback(String fallback) {
        this.fallback = fallback;
    }

    public void setVat(Integer vat) {
        this.vat = vat;
    }

    public Integer getCnl() {
        return cnl;
    }

    public void setCnl(Integer cnl) {
        this.cnl = cnl;
    }

    public String getDisplayMonitorUrl() {
        return displayMonitorUrl;
    }

    public void setShowMonitorUrl(String displayMonitorUrl) {
        this.displayMonitorUrl = displayMonitorUrl;
    }

    public String getClickMonitorUrl() {
        return clickMonitorUrl;
    }

    public void setClickMonitorUrl(String clickMonitorUrl) {
        this.clickMonitorUrl = clickMonitorUrl;
    }

    public NativeAdBean getNativeAdBean() {
        return nativeAdBean;
    }

    public void setNativeAdBean(NativeAdBean nativeAdBean) {
        this.nativeAdBean = nativeAdBean;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getLeftMarkUrl() {
        return leftMarkUrl;
    }

    public void setLeftMarkUrl(String leftMarkUrl) {
        this.leftMarkUrl = leftMarkUrl;
    }

    public String getRightMarkUrl() {
        return rightMarkUrl;
    }

    public void setRightMarkUrl(String rightMarkUrl) {
        this.rightMarkUrl = rightMarkUrl;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public String getBehaveBgColor() {
        return behaveBgColor;
    }

    public void setBehaveBgColor(String behaveBgColor) {
        this.behaveBgColor = behaveBgColor;
    }

    public String getSubTitleColor() {
        return subTitleColor;
    }

    public void setSubTitleColor(String subTitleColor) {
        this.subTitleColor = subTitleColor;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getDisplaySeconds() {
        return displaySeconds;
    }

    public void setDisplaySeconds(int displaySeconds) {
        this.displaySeconds = displaySeconds;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public void setCountdownSeconds(int countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public int getLogoMode() {
        return logoMode;
    }

    public void setLogoMode(int logoMode) {
        this.logoMode = logoMode;
    }

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public String getClickRect() {
        return clickRect;
    }

    public void setClickRect(String clickRect) {
        this.clickRect = clickRect;
    }

    public int getRawWidth() {
        return rawWidth;
    }

    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    public int getRawHeight() {
        return rawHeight;
    }

    public void setRawHeight(int rawHeight) {
        this.rawHeight = rawHeight;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public Integer getDownX() {
        return downX;
    }

    public void setDownX(Integer downX) {
        this.downX = downX;
    }

    public Integer getDownY() {
        return downY;
    }

    public void setDownY(Integer downY) {
        this.downY = downY;
    }

    public Integer getUpX() {
        return upX;
    }

    public void setUpX(Integer upX) {
        this.upX = upX;
    }

    public Integer getUpY() {
        return upY;
    }

    public void setUpY(Integer upY) {
        this.upY = upY;
    }

    public void setClickAreaWidth(Integer clickAreaWidth) {
        this.clickAreaWidth = clickAreaWidth;
    }

    public void setClickAreaHeight(Integer clickAreaHeight) {
        this.clickAreaHeight = clickAreaHeight;
    }
}

/*
 * Richer form of a native ad with a list of image URLs, a score and action text. exchange fills it
 * from a NativeAdBean, wrapping the single image URL in a one-element list and deriving adId from
 * the source's content; firstImageUrl and clone then work on that state.
 */
package com.valretix.adutil.parser;

import com.valretix.common.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeAdBeanPro implements Cloneable {
    /* 广告来源 */
    public String platformName;
    /* 广告位 */
    public String ourBlockId;
    /* 广告标题 */
    public String title;
    // 广告描述
    public String desc;
    // 广告icon
    public String iconUrl;
    // 广告主图
    public List<String> imageUrl;
    // 跳转URL
    public String clickUrl;
    /**
     * 广告的唯一标识
     */
    public String adId;
    // 评分
    public int score;
    // 行动文案
    public String actionText;

    @Override
    public String toString() {
        return "NativeAdBeanPro{" +
                "platformName='" + platformName + '\'' +
                ", ourBlockId='" + ourBlockId + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", imageUrl=" + imageUrl +
                ", clickUrl='" + clickUrl + '\'' +
                ", adId='" + adId + '\'' +
                ", score=" + score +
                ", actionText='" + actionText + '\'' +
                '}';
    }

    /**
     * The first image URL, or null when the ad has none.
     */
    public String firstImageUrl() {
        // Returns null both when the list is null and when it is empty; a list whose first element
        // is null also returns null.
        return imageUrl != null && !imageUrl.isEmpty() ? imageUrl.get(0) : null;
    }

    @Override
    public NativeAdBeanPro clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same imageUrl list object, so adding to one list
        // changes both.
        return (NativeAdBeanPro) super.clone();
    }

    public void exchange(NativeAdBean nativeAdBean) {
        if (nativeAdBean == null) return;
        platformName = nativeAdBean.platformName;
        ourBlockId = nativeAdBean.ourBlockId;
        title = nativeAdBean.title;
        desc = nativeAdBean.desc;
        iconUrl = nativeAdBean.iconUrl;
        // A fresh list is made on each call, so a null source image still yields a one-element
        // list holding null.
        imageUrl = new ArrayList<>();
        imageUrl.add(nativeAdBean.imageUrl);
        clickUrl = nativeAdBean.clickUrl;
        // The input to StringUtil.md5 is platformName, ourBlockId, title, desc, iconUrl and
        // imageUrl joined in that order; clickUrl and the source's adId are left out, so ads
        // differing only in those get the same input.
        adId = StringUtil.md5(nativeAdBean.platformName + nativeAdBean.ourBlockId
                + nativeAdBean.title + nativeAdBean.desc + nativeAdBean.iconUrl + nativeAdBean.imageUrl);
        // Each exchanged ad gets a fixed score of 9 and empty action text, overwriting earlier
        // values.
        score = 9;
        actionText = "";
    }
}

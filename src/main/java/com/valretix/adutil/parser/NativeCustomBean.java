/*
 * Groups one ad's block id, its original NativeAdBean, HTML, time, score and action strings, all
 * set once by the constructor and exposed as public fields.
 */
package com.valretix.adutil.parser;

public class NativeCustomBean {
    // 我们定义的广告位ID
    public String ourBlockId;
    // originData
    public NativeAdBean nativeAdBean;
    // html
    public String html;
    // 广告策略获取到广告数据的时间
    public String time;
    // 评分
    public String score;
    // 广告动作
    public String action;

    public NativeCustomBean(String ourBlockId, NativeAdBean nativeAdBean,
                     String html, String time, String score, String action) {
        this.ourBlockId = ourBlockId;
        this.nativeAdBean = nativeAdBean;
        this.html = html;
        this.time = time;
        this.score = score;
        this.action = action;
    }
}

/*
 * Carries one native ad's text and URLs as public string fields that can be copied with clone or
 * passed through an Android Parcel. writeToParcel and the Parcel constructor handle the same eight
 * fields in the same order, and CREATOR builds instances through that constructor, so a new field
 * must be added at the same position in both.
 */
package com.valretix.adutil.parser;

import android.os.Parcel;
import android.os.Parcelable;

public class NativeAdBean implements Cloneable, Parcelable {
    /* 广告来源*/
    public String platformName;
    /*广告位*/
    public String ourBlockId;
    /*广告标题*/
    public String title;
    /*广告描述*/
    public String desc;
    /*广告icon*/
    public String iconUrl;
    /*广告主图*/
    public String imageUrl;
    /*跳转URL*/
    public String clickUrl;
    /**
     * 广告的唯一标识
     */
    public String adId;

    public  NativeAdBean(){}

    @Override
    public NativeAdBean clone() throws CloneNotSupportedException {
        return (NativeAdBean) super.clone();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.platformName);
        out.writeString(this.ourBlockId);
        out.writeString(this.title);
        out.writeString(this.desc);
        out.writeString(this.iconUrl);
        out.writeString(this.imageUrl);
        out.writeString(this.clickUrl);
        out.writeString(this.adId);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch would shift values
     * into the wrong fields.
     */
    protected NativeAdBean(Parcel in) {
        this.platformName = in.readString();
        this.ourBlockId = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.iconUrl = in.readString();
        this.imageUrl = in.readString();
        this.clickUrl = in.readString();
        this.adId = in.readString();
    }

    public static final Parcelable.Creator<NativeAdBean> CREATOR = new Parcelable.Creator<NativeAdBean>() {
        @Override
        public NativeAdBean createFromParcel(Parcel source) {
            return new NativeAdBean(source);
        }

        @Override
        public NativeAdBean[] newArray(int size) {
            return new NativeAdBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

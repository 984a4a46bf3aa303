/*
 * Holds a shop promotion from JSON: ids, title, content, type, start and end, unit, shop name,
 * company and image URL. It has no setters, so every value comes from Gson.
 * getPromoTimeByFormatString places the start and end values into a string resource.
 */
package com.privolio.android.velocity.models;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

public class PromoItem { //Promotion

    @SerializedName("id")
    private String mId;

    @SerializedName("shopid")
    private String mShopId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("content")
    private String mContent;

    /**
     * Kept as raw text; no values are defined or checked here.
     */
    @SerializedName("promotion_type")
    private String mPromotionType;

    @SerializedName("start_date")
    private String mStartTime;

    @SerializedName("end_date")
    private String mEndTime;

    /**
     * Kept and returned unchanged; this class gives it no meaning.
     */
    @SerializedName("unit")
    private String mUnit;

    @SerializedName("shop_name")
    private String mShopname;

    @SerializedName("company")
    private String mCompany;

    @SerializedName("image")
    private String mImageUrl;

    public String getId() {
        return mId;
    }

    public String getShopId() {
        return mShopId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public String getPromotionType() {
        return mPromotionType;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getShopname() {
        return mShopname;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * format must be a string resource id that takes two arguments, start then end. A null
     * Resources or an id of 0 returns an empty string instead of throwing.
     */
    public CharSequence getPromoTimeByFormatString(Resources res, int format) {
        if (res != null && format != 0) {
            return res.getString(format, mStartTime, mEndTime);
        }
        return "";
    }

}

/*
 * Holds a coupon's row id, coupon id, picture, text and link, filled by Gson from the annotated
 * keys or through the five-argument constructor. It has no setters, so the values cannot change
 * after construction.
 */
package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

public class CouponItem {
    @SerializedName("id")
    private String mId;
    @SerializedName("coupon_id")
    private String mCouponId;
    @SerializedName("coupon_picture")
    private String mCouponPicture;
    @SerializedName("coupon_text")
    private String mCouponText;
    @SerializedName("link")
    private String mLink;

    /**
     * Leaves every field null; Gson can build the object through it and then fill the fields from
     * JSON.
     */
    public CouponItem() {

    }

    public CouponItem(String id, String couponId, String picture, String text, String link) {
        mId = id;
        mCouponId = couponId;
        mCouponPicture = picture;
        mCouponText = text;
        mLink = link;
    }

    public String getId() {
        return mId;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public String getCouponPicture() {
        return mCouponPicture;
    }

    public String getCouponText() {
        return mCouponText;
    }

    public String getLink() {
        return mLink;
    }

}

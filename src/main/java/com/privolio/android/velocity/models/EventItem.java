/*
 * Holds an event record read from JSON: id, raw date, title, summary, content, status, start and
 * end, venue, image, photo-set references and a list of linked images. Getters return the stored
 * values unchanged. getEventTimeByFormatString fills a string resource with the start and end
 * values.
 */
package com.privolio.android.velocity.models;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventItem {
    private static final String TAG = EventItem.class.getSimpleName();

    @SerializedName("rawdate")
    private String mRawdate;

    @SerializedName("id")
    private String mId;

    @SerializedName("image")
    private String mImage;

    @SerializedName("content")
    private String mContent;

    @SerializedName("summary")
    private String mSummary;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("start_date")
    private String mStartTime;

    @SerializedName("end_date")
    private String mEndTime;

    @SerializedName("venue")
    private String mVenue;

    @SerializedName("flickr_user")
    private String mFlickruser;

    @SerializedName("flickr_set")
    private String mFlickrset;

    /**
     * Parsed from "external_parties"; it stays null when that key is absent.
     */
    @SerializedName("external_parties")
    private ArrayList<VImageItem> mUrlImage;

    /**
     * Sets only the title, times and content; every other field stays null.
     */
    public EventItem(String imageUrl, String title, String startTime, String endTime, String content) {
        mTitle = title;
        mStartTime = startTime;
        mEndTime = endTime;
        mContent = content;
    }

    public String getRawdate() {
        return mRawdate;
    }

    public String getId() {
        return mId;
    }

    public String getContent() {
        return mContent;
    }

    public String getmSummary() {
        return mSummary;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getVenue() {
        return mVenue;
    }

    public String getmImage() {
        return mImage;
    }

    public String getmFlickruser() {
        return mFlickruser;
    }

    public String getmFlickrset() {
        return mFlickrset;
    }

    public ArrayList<VImageItem> getmUrlImage() {
        return mUrlImage;
    }

    /**
     * format is a string resource id whose pattern takes start then end. For example, a pattern
     * "%1$s - %2$s" with start 10:00 and end 12:00 gives "10:00 - 12:00". A null Resources or an
     * id of 0 gives an empty string instead of a lookup.
     */
    public CharSequence getEventTimeByFormatString(Resources res, int format) {
        if (res != null && format != 0) {
            return res.getString(format, mStartTime, mEndTime);
        }
        return "";
    }
}

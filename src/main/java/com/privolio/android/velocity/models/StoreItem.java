/*
 * Holds one shop as Gson reads it from JSON. Each private field is mapped to the key in its
 * SerializedName and exposed through a plain getter. All fields are strings, and a key missing
 * from the JSON leaves its field null.
 */
package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

/**
 * A shop of the mall, filled by Gson. Location, opening hours, company, website and content may
 * hold HTML.
 */
public class StoreItem {

    /**
     * A numeric id in the JSON is read as its text, since the field is a String.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("location")
    private String mLocation;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("opening_hours")
    private String mOpening_hours;

    @SerializedName("company")
    private String mCompany;

    /**
     * Gson matches by the annotation's "website" key, not the field name, so the field can be
     * renamed without changing what is parsed.
     */
    @SerializedName("website")
    private String mWebsiteHtml;

    @SerializedName("content")
    private String mContent;

    @SerializedName("image")
    private String mImage;

    @SerializedName("map")
    private String mMap;

    public String getmId() {
        return mId;
    }

    public String getmName() {
        return mName;
    }

    public String getmLocation() {
        return mLocation;
    }

    public String getmPhone() {
        return mPhone;
    }

    public String getmOpening_hours() {
        return mOpening_hours;
    }

    public String getmCompany() {
        return mCompany;
    }

    public String getmWebsiteHtml() {
        return mWebsiteHtml;
    }

    public String getmContent() {
        return mContent;
    }

    public String getmImage() {
        return mImage;
    }

    public String getmMap() {
        return mMap;
    }

}

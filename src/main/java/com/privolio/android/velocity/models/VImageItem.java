package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a name and an image URL, used as the element type of EventItem's external_parties list.
 * Both getters turn null into an empty string so callers never get null.
 */
public class VImageItem {
    @SerializedName("name")
    private String mName = "";
    @SerializedName("image")
    private String mImageUrl;

    /**
     * Sets only the URL; the name keeps its field initializer.
     */
    public VImageItem(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getImageUrl() {
        return mImageUrl == null ? "" : mImageUrl;
    }
}

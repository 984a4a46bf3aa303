package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

/**
 * A page of mall information, filled by Gson. The content is HTML.
 */
public class PageItem {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("content")
    private String mContent;

    public String getmTitle() {
        return mTitle;
    }

    public String getmContent() {
        return mContent;
    }

}

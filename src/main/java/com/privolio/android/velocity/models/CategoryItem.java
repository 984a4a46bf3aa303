package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

/**
 * A shop category, filled by Gson. toString is the name, as the category spinner shows it.
 */
public class CategoryItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String getmId() {
        return mId;
    }

    @Override
    public String toString() {
        return mName;
    }

}

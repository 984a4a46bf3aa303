package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

/**
 * A lucky-draw prize, filled by Gson. The id is sent back as prizeId; the name may hold HTML.
 */
public class LDPrizeItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

}

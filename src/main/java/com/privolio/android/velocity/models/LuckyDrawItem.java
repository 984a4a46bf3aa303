/*
 * Holds a lucky-draw entry: card serial, identity, contact details, counts of chances and chances
 * left, and the prize id and name. The static factory is the only way shown to fill it, and it
 * parses a JSON string with Gson. The chance counts stay strings and are never turned into numbers
 * here.
 */
package com.privolio.android.velocity.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LuckyDrawItem {

    @SerializedName("cardSerial")
    private String mCardSerial;

    @SerializedName("nric")
    private String mNric;

    @SerializedName("name")
    private String mName;

    @SerializedName("telephone")
    private String mTelephone;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("emailAddress")
    private String mEmailAddress;

    /**
     * Kept as text, so callers that need arithmetic must parse it and handle text that is not a
     * number.
     */
    @SerializedName("chances")
    private String mChances;

    @SerializedName("chancesleft")
    private String mChancesLeft;

    @SerializedName("prizeId")
    private String mPrizeId;

    @SerializedName("prizeName")
    private String mPrizeName;

    public String getName() {
        return mName;
    }

    public String getNric() {
        return mNric;
    }

    public String getCardSerial() {
        return mCardSerial;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getChances() {
        return mChances;
    }

    public String getChancesLeft() {
        return mChancesLeft;
    }

    public String getPrizeId() {
        return mPrizeId;
    }

    public String getPrizeName() {
        return mPrizeName;
    }

    /**
     * Creates a new Gson on each call. Gson returns null for null input and throws a
     * JsonSyntaxException on malformed JSON, so callers must handle both.
     */
    public static LuckyDrawItem getLuckyDrawItem(String jsonLuckyDrawItem) {
        return new Gson().fromJson(jsonLuckyDrawItem, LuckyDrawItem.class);
    }
}

/*
 * Holds the user's profile from JSON: names, photo, identity number, contact, card serial, date of
 * birth, gender, address, height and weight. All values are strings, including height and weight.
 * The static getProfile parses a JSON string, and getFullname joins the two names.
 */
package com.privolio.android.velocity.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProfileItem {

    @SerializedName("firstname")
    private String mFirstname;

    @SerializedName("lastname")
    private String mLastname;

    @SerializedName("photo")
    private String mPhoto;

    @SerializedName("nric")
    private String mNric;

    @SerializedName("emailaddress")
    private String mEmailaddress;

    @SerializedName("telephone")
    private String mTelephone;

    @SerializedName("cardSerial")
    private String mCardSerial;

    @SerializedName("dob")
    private String mDOB;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("address")
    private String mAddress;

    /**
     * Height and weight stay text; nothing here checks units or turns them into numbers.
     */
    @SerializedName("height")
    private String mHeight;

    @SerializedName("weight")
    private String mWeight;

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public String getNric() {
        return mNric;
    }

    public String getEmailaddress() {
        return mEmailaddress;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public String getDOB() {
        return mDOB;
    }

    public String getGender() {
        return mGender;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getHeight() {
        return mHeight;
    }

    public String getWeight() {
        return mWeight;
    }

    /**
     * Plain concatenation with one space, so a missing part becomes the word null. For example,
     * first name A and last name null give "A null".
     */
    public String getFullname() {
        return mFirstname + " " + mLastname;
    }

    /**
     * Uses a new Gson per call; null input returns null, and malformed JSON throws a
     * JsonSyntaxException.
     */
    public static ProfileItem getProfile(String profile) {
        return new Gson().fromJson(profile, ProfileItem.class);
    }

    public String getmCardSerial() {
        return mCardSerial;
    }
}

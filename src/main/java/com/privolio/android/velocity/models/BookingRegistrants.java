/*
 * Holds one booking registrant's identity, contact, card serial, pass counts and expiry, filled by
 * Gson from the JSON keys named in the annotations. There are no setters, so a key missing from
 * the JSON leaves its String field null and its int field 0.
 */
package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

public class BookingRegistrants {
    @SerializedName("name")
    private String name;
    @SerializedName("nric")
    private String nric;
    @SerializedName("address")
    private String address;
    @SerializedName("cardSerial")
    private String cardSerial;
    @SerializedName("email")
    private String email;
    @SerializedName("telephone")
    private String telephone;
    /**
     * Passes still held, read next to totalPasses; both are plain ints with no check that one
     * stays within the other.
     */
    @SerializedName("passes")
    private int passes;
    @SerializedName("totalPasses")
    private int totalPasses;
    @SerializedName("expiryDate")
    private String expiryDate;

    public String getAddress() {
        return address;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getNric() {
        return nric;
    }

    public int getPasses() {
        return passes;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getTotalPasses() {
        return totalPasses;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}

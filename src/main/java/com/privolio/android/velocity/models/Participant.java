/*
 * Holds one booking participant: the participant's own identity and contact details, a guardian's
 * identity and phone, an address, and the session the entry belongs to with a text description of
 * it. The setters fill it on the client, and the annotations give the JSON key names that Gson
 * reads and writes. Instances are gathered per session through Session.addParticipant.
 */
package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

public class Participant {

    /**
     * Fields prefixed mP map to participant keys, those prefixed mPa map to guardian keys, and
     * mPAddress maps to the plain "address" key.
     */
    @SerializedName("participant_nric")
    private String mPNric;

    @SerializedName("participant_name")
    private String mPName;

    /**
     * The getters and setters call this PContact, while the JSON key is participant_telephone.
     */
    @SerializedName("participant_telephone")
    private String mPContact;

    @SerializedName("participant_email")
    private String mPEmail;

    @SerializedName("guardian_nric")
    private String mPaNric;

    @SerializedName("guardian_name")
    private String mPaName;

    /**
     * The JSON key is guardian_phone, not guardian_telephone, unlike the participant's key.
     */
    @SerializedName("guardian_phone")
    private String mPaContact;

    @SerializedName("address")
    private String mPAddress;
    @SerializedName("sessionId")
    private String mSessionId;
    /**
     * A free-form text copy of the session details, stored next to the id and returned unchanged.
     */
    @SerializedName("sessionInfo")
    private String mSessionInfo;

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionInfo(String sessionInfo) {
        mSessionInfo = sessionInfo;
    }

    public String getSessionInfo() {
        return mSessionInfo;
    }

    public void setPAddress(String paAddress) {
        this.mPAddress = paAddress;
    }

    public void setPaContact(String paContact) {
        this.mPaContact = paContact;
    }

    public void setPaName(String paName) {
        this.mPaName = paName;
    }

    public void setPaNric(String paNric) {
        this.mPaNric = paNric;
    }

    public void setPContact(String PContact) {
        this.mPContact = PContact;
    }

    public void setPEmail(String PEmail) {
        this.mPEmail = PEmail;
    }

    public void setPName(String PName) {
        this.mPName = PName;
    }

    public void setPNric(String PNric) {
        this.mPNric = PNric;
    }

    public String getPAddress() {
        return mPAddress;
    }

    public String getPaContact() {
        return mPaContact;
    }

    public String getPaName() {
        return mPaName;
    }

    public String getPaNric() {
        return mPaNric;
    }

    public String getPContact() {
        return mPContact;
    }

    public String getPEmail() {
        return mPEmail;
    }

    public String getPName() {
        return mPName;
    }

    public String getPNric() {
        return mPNric;
    }
}

/*
 * Holds a booking response from JSON: status, error message, registration id, a pass count and a
 * flat list of sessions, each of which can carry participants added on the client. The client
 * marks chosen sessions with putCheckedSessions, and isNotAvailableAdded compares their
 * participant totals with the pass count. parseToGroupDate turns the flat list into runs of
 * sessions that share a date and then drops the flat list. After it runs on a non-empty list,
 * getSessions returns null, so callers must read sessions before grouping or use
 * getSessionGroupDates afterwards.
 */
package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookingSessions {
    @SerializedName("status")
    private String status;
    @SerializedName("errorMessage")
    private String errorMessage;
    @SerializedName("registrationId")
    private String registrationId;
    @SerializedName("sessions")
    private ArrayList<Session> mSessions;
    @SerializedName("passes")
    private int passes;
    /**
     * Set only through putCheckedSessions; the same list object is kept, so later changes by the
     * caller show up here.
     */
    private ArrayList<Session> mCheckedSessions;
    /**
     * Null until parseToGroupDate has run.
     */
    private ArrayList<SessionGroupDate> mSessionGroupDates;

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getPasses() {
        return passes;
    }

    public void putCheckedSessions(ArrayList<Session> sessions) {
        mCheckedSessions = sessions;
    }

    public ArrayList<Session> getCheckedSessions() {
        return mCheckedSessions;
    }

    /**
     * Adds numberParticipants of every non-null checked session, skipping negative counts, and
     * returns true once the sum reaches passes. Example: passes 3 with counts 1 and 2 gives 3 >=
     * 3, so true; counts 1 and -1 give 1, so false. A null or empty checked list returns false,
     * even when passes is 0.
     */
    public boolean isNotAvailableAdded() {
        if (mCheckedSessions != null) {
            if (mCheckedSessions.size() > 0) {
                int result = 0;
                for (Session session : mCheckedSessions) {
                    if (session != null) {
                        if (session.getNumberParticipants() >= 0) {
                            result += session.getNumberParticipants();
                        }
                    }
                }
                if (result >= passes) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<Session> getSessions() {
        return mSessions;
    }

    /**
     * Session fields other than participants and numberParticipants come from JSON. The two
     * participant fields are kept apart: adding or clearing participants does not change
     * numberParticipants, which only setNumberParticipants changes.
     */
    public class Session {
        @SerializedName("sessionId")
        String sessionId;
        @SerializedName("date")
        String date;
        @SerializedName("startTime")
        String startTime;
        @SerializedName("endTime")
        String endTime;
        @SerializedName("vacancies")
        long vacancies;
        @SerializedName("tickets")
        String[] tickets;

        private ArrayList<Participant> participants;
        private int numberParticipants = 0;

        /**
         * Creates the list on the first add, so getParticipants returns null until a participant
         * is added or a list is set.
         */
        public void addParticipant(Participant participant) {
            if (participants == null) {
                participants = new ArrayList<>();
                participants.clear();
            }

            participants.add(participant);
        }

        /**
         * Does nothing when no list exists yet, and leaves numberParticipants as it was.
         */
        public void clearParticipants() {
            if (participants != null)
                participants.clear();
        }

        public void setParticipants(ArrayList<Participant> participants) {
            this.participants = participants;
        }

        public ArrayList<Participant> getParticipants() {
            return participants;
        }

        public void setNumberParticipants(int numberParticipants) {
            this.numberParticipants = numberParticipants;
        }

        public int getNumberParticipants() {
            return numberParticipants;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getDate() {
            return date;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public long getVacancies() {
            return vacancies;
        }

        public String[] getTickets() {
            return tickets;
        }

        /**
         * Builds "start to end (vacancies)", for example "08:00 to 09:00 (5)" for start 08:00, end
         * 09:00 and 5 vacancies; a null time appears as the text null.
         */
        public String getTextToDisplay() {
            String s = startTime + " to " + endTime + " (" + vacancies + ")";
            return s;
        }
    }

    /**
     * Groups only neighbouring sessions with the same date, compared case-insensitively, because
     * the list is not sorted first. Dates A, A, B, A give three groups: A with two sessions, then
     * B, then A. A null or empty session list leaves an empty group list and keeps mSessions as it
     * is.
     */
    public void parseToGroupDate() {
        mSessionGroupDates = new ArrayList<>();
        mSessionGroupDates.clear();
        if (mSessions != null) {
            if (mSessions.size() > 0) {
                // The first session seeds the first group and gets no null check, unlike the later
                // ones.
                Session session = mSessions.get(0);
                String date = session.getDate();
                SessionGroupDate sessionGroupDate = new SessionGroupDate();
                sessionGroupDate.setDate(date);
                sessionGroupDate.addToGroup(session);
                // Starts at index 1 because index 0 already seeded the open group.
                for (int i = 1; i <= mSessions.size() - 1; i++) {
                    Session s = mSessions.get(i);
                    if (s != null) {
                        // A session with a null date never matches, so it always opens a new group
                        // of its own.
                        if (s.getDate() != null && s.getDate().equalsIgnoreCase(date)) {
                            //the same group
                            sessionGroupDate.addToGroup(s);
                        } else {
                            //another group
                            mSessionGroupDates.add(sessionGroupDate);
                            // The finished group has been stored, and this session's date becomes
                            // the key for the next comparisons.
                            date = s.getDate();
                            sessionGroupDate = new SessionGroupDate();
                            sessionGroupDate.setDate(date);
                            sessionGroupDate.addToGroup(s);
                        }
                    }
                }
                // The last open group is stored only here, after the loop, so it is never lost.
                mSessionGroupDates.add(sessionGroupDate);
                // Clearing empties the same list object that earlier getSessions callers may still
                // hold, before the field itself is dropped.
                mSessions.clear();
                mSessions = null;
            }
        }
    }

    public ArrayList<SessionGroupDate> getSessionGroupDates() {
        return mSessionGroupDates;
    }


    /**
     * One date and the sessions under it, in their original order. If setGSessions installs null,
     * addToGroup quietly ignores sessions and getNumberSessions reports 0.
     */
    public class SessionGroupDate {
        private String date = "";
        private ArrayList<Session> mGSessions = new ArrayList<>();

        public SessionGroupDate() {
            super();
            mGSessions.clear();
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setGSessions(ArrayList<Session> gSessions) {
            mGSessions = gSessions;
        }

        public String getDate() {
            return date;
        }

        public ArrayList<Session> getGSessions() {
            return mGSessions;
        }

        public void addToGroup(Session session) {
            if (mGSessions != null) {
                mGSessions.add(session);
            }
        }

        public int getNumberSessions() {
            return mGSessions != null ? mGSessions.size() : 0;
        }
    }
}

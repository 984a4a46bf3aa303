package com.privolio.android.velocity.models;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the challenge board, filled by Gson from "challenges"; the positions of the member
 * come in ChalengeBoardPos from "positions".
 */
public class ChallengeBoard {

    public static class ChalengeBoardPos {

        @SerializedName("name")
        private String mName;

        @SerializedName("position")
        private String mPosition;

        public String getName() {
            return mName;
        }

        public String getPosition() {
            return mPosition;
        }

    }

}

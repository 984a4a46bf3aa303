package com.privolio.android.velocity.models;

/**
 * A leaderboard choice of the spinner. toString is the label the spinner shows.
 */
public class CategoryLeaderboard {

    private String mLabel;

    public CategoryLeaderboard(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }

}

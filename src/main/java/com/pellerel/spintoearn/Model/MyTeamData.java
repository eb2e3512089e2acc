/*
 * Gson reads user_name and email_id into the two fields; with no setters they are set only by
 * parsing and stay null when a key is absent.
 */
package com.pellerel.spintoearn.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One team member of GetMyTeam.
 */
public class MyTeamData {
    @SerializedName("user_name")
    private String userName;
    @SerializedName("email_id")
    private String emailId;

    public String getUserName() {
        return userName;
    }

    public String getEmailId() {
        return emailId;
    }
}

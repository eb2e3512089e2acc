/*
 * Gson maps the snake_case keys req_date, email_id, mobile_no and plan_type through
 * SerializedName, while status, remark, coin, country and amount use their own names. Every field
 * is a read-only String, so a missing key simply reads as null.
 */
package com.pellerel.spintoearn.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One redeem request of UserRedeemHistory.
 */
public class RedeemHistoryData {
    /**
     * The status comes as text, not a number, so comparisons against it must be string
     * comparisons.
     */
    private String status;
    private String remark;
    @SerializedName("req_date")
    private String reqDate;
    private String coin;
    private String country;
    @SerializedName("email_id")
    private String emailId;
    @SerializedName("mobile_no")
    private String mobileNo;
    private String amount;
    @SerializedName("plan_type")
    private String planType;

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getReqDate() {
        return reqDate;
    }

    public String getCoin() {
        return coin;
    }

    public String getCountry() {
        return country;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getAmount() {
        return amount;
    }

    public String getPlanType() {
        return planType;
    }
}

/*
 * Gson fills each field from the key of the same name. Every value, coin and amount included, is
 * kept as a String, so any arithmetic needs parsing first.
 */
package com.pellerel.spintoearn.Model;

/**
 * One redeem plan of GetRedeemPlan.
 */
public class RedeemData {
    private String plan_id;
    private String type;
    private String coin;
    private String country;
    private String amount;

    public String getPlan_id() {
        return plan_id;
    }

    public String getType() {
        return type;
    }

    public String getCoin() {
        return coin;
    }

    public String getCountry() {
        return country;
    }

    public String getAmount() {
        return amount;
    }
}

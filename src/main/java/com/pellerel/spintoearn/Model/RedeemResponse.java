package com.pellerel.spintoearn.Model;

import java.util.List;

/**
 * Answer of GetRedeemPlan: its data list.
 */
public class RedeemResponse {
    private List<RedeemData> data;

    public List<RedeemData> getData() {
        return data;
    }
}

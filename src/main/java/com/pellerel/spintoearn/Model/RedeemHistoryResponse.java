package com.pellerel.spintoearn.Model;

import java.util.List;

/**
 * Answer of UserRedeemHistory: its data list.
 */
public class RedeemHistoryResponse {
    private List<RedeemHistoryData> data;

    public List<RedeemHistoryData> getData() {
        return data;
    }
}

package com.pellerel.spintoearn.Model;

import java.util.List;

/**
 * Answer of GetQueryType: its data list.
 */
public class QueryTypeResponse {
    private List<QueryTypeData> data;

    public List<QueryTypeData> getData() {
        return data;
    }
}

package com.pellerel.spintoearn.Model;

import java.util.List;

/**
 * Answer of GetMyTeam: its data list.
 */
public class MyTeamResponse {
    private List<MyTeamData> data;

    public List<MyTeamData> getData() {
        return data;
    }
}

package com.pellerel.spintoearn.Model;

import java.util.List;

/**
 * Answer of AnswerHelpSupport: its data list.
 */
public class AnswerResponse {
    private List<AnswerData> data;

    public List<AnswerData> getData() {
        return data;
    }
}

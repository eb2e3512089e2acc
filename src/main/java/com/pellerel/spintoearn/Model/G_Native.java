package com.pellerel.spintoearn.Model;

/**
 * One ad unit key of the user answer.
 */
public class G_Native {
    private String key;

    public String getKey() {
        return key;
    }
}

package com.pellerel.spintoearn.Model;

/**
 * One Find Odd Value question: the value that fills the grid and the odd one hidden in it.
 */
public class FindValueQuestion {
    private String value;
    private String uniqueValue;

    public FindValueQuestion(String value, String uniqueValue) {
        this.value = value;
        this.uniqueValue = uniqueValue;
    }

    public String getValue() {
        return value;
    }

    public String getUniqueValue() {
        return uniqueValue;
    }
}

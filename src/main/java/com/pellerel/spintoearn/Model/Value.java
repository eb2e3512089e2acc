/*
 * Mutable grid cell: its value and selection can change after it is created, and ID can be set but
 * has no getter here.
 */
package com.pellerel.spintoearn.Model;

/**
 * One cell of the Find Odd Value grid.
 */
public class Value {
    private int ID;
    private String value;
    private boolean isSelected;

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}

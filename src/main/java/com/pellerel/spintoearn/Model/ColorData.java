package com.pellerel.spintoearn.Model;

/**
 * One row of the Colors table: id, name and colour code such as "#FF0000".
 */
public class ColorData {
    private int ID;
    private String colorName;
    private String colorCode;

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
}

package com.pellerel.spintoearn.spinner;

/**
 * Data of the lucky wheel.
 */
public class WheelViewData {

    /**
     * One slice of the wheel: its text, icon resource and background colour.
     */
    public static class WheelItem {
        public String text;
        public int icon;
        public int color;
    }
}

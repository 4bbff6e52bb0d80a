package com.minonia.android.ui.widgets;

/**
 * Defines some styles for the Indicator
 */
public enum IndicatorStyle {
    /**
     * The numbers match the integer read from the indicatorStyle attribute.
     */
    None(0), Triangle(1), Underline(2), DrawableResource(3);

    public final int value;

    /**
     * Defines the value for when picking style from xml
     * @param value style value (i.e. value=0 should give None)
     */
    IndicatorStyle(int value) {
        this.value = value;
    }

    /**
     * Given an integer, return the appropriate style
     * @param value the integer for the style
     * @return appropriate style
     */
    public static IndicatorStyle fromValue(int value) {
        for (IndicatorStyle style : IndicatorStyle.values()) {
            if (style.value == value) {
                return style;
            }
        }
        return null;
    }
}

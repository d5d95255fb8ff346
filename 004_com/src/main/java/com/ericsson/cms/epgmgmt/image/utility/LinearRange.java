package com.ericsson.cms.epgmgmt.image.utility;

/**
 * A closed range of int values (an image's width, height or file size) as the image filter's
 * plug-in properties configure it; a bound not configured leaves the range open on that side (0 to
 * Integer.MAX_VALUE).
 */
public class LinearRange {

    private int minVal = 0;

    private int maxVal = Integer.MAX_VALUE;

    /** True when value lies within the bounds, both included. */
    public boolean contains(int value) {
        return value >= minVal && value <= maxVal;
    }

    public void setMinVal(int minVal) {
        this.minVal = minVal;
    }

    public void setMaxVal(int maxVal) {
        this.maxVal = maxVal;
    }
}

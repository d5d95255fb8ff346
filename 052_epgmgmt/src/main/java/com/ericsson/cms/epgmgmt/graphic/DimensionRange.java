/*
 * Mutable inclusive bounds for accepted image sizes, filled through the setters. The minimums
 * default to 0 and the maximums to Integer.MAX_VALUE, so a new range admits any non-negative size
 * until it is set. The setters do not check that a minimum stays at or below its maximum; callers
 * keep that order.
 */
package com.ericsson.cms.epgmgmt.graphic;

import java.io.Serializable;

/**
 * Accepted image sizes: inclusive bounds of the width and of the height, in pixels.
 */
public class DimensionRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private int minWidth;
    private int maxWidth = Integer.MAX_VALUE;
    private int minHeight;
    private int maxHeight = Integer.MAX_VALUE;

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}

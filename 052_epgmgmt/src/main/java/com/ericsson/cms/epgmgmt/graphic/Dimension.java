/*
 * An immutable pixel size: both values are fixed at construction, and it is Serializable with an
 * explicit serialVersionUID.
 */
package com.ericsson.cms.epgmgmt.graphic;

import java.io.Serializable;

/**
 * Width and height of an image in pixels.
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Renders as width x height: 640 by 480 gives "640x480".
        return width + "x" + height;
    }
}

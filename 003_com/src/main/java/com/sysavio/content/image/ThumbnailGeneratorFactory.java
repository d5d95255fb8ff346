/*
 * Holds the preferred height, width and format as settable properties for subclasses to read when
 * createThumbnailGenerator builds a generator; ThumbnailGenerator's constructor takes the same
 * values, height before width.
 */
package com.sysavio.content.image;

/**
 * Makes thumbnail generators of a preferred size and image format.
 */
public abstract class ThumbnailGeneratorFactory {

    /**
     * Unset, the sizes stay 0 and the format stays null; a size of 0 makes ThumbnailGenerator
     * produce 1x1 thumbnails.
     */
    private int preferredHeight;
    private int preferredWidth;
    private String thumbnailFormat;

    public abstract IThumbnailGenerator createThumbnailGenerator();

    public int getPreferredHeight() {
        return preferredHeight;
    }

    public void setPreferredHeight(int preferredHeight) {
        this.preferredHeight = preferredHeight;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public void setPreferredWidth(int preferredWidth) {
        this.preferredWidth = preferredWidth;
    }

    public String getThumbnailFormat() {
        return thumbnailFormat;
    }

    public void setThumbnailFormat(String thumbnailFormat) {
        this.thumbnailFormat = thumbnailFormat;
    }
}

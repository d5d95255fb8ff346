/*
 * Maps each file property to the TTV XPath where its field is stored; toString() returns that
 * XPath, and File's getters look fields up by it.
 */
package com.sysavio.metadatamanager.model;

/**
 * Fields every file asset may have; toString() gives the field's TTV XPath.
 */
public enum FieldName {
    /**
     * URL and FILE_URL share one XPath, so either finds the same field. File.setPath and
     * Asset.getContentFileName use FILE_URL.
     */
    URL("/Fields/Content/Locator/Uri"),
    FILE_URL("/Fields/Content/Locator/Uri"),
    FILE_NAME("/Fields/Content/Locator/FileName"),
    FILE_SIZE("/Fields/Content/Size/length"),
    FILE_CHECKSUM("/Fields/Content/Checksum"),
    TYPE("/Fields/ContentType"),
    MIME_TYPE("/Fields/Content/MIMEType"),
    RESOLUTION("/Fields/Content/Resolution"),
    WIDTH("/Fields/Content/Size/width"),
    HEIGHT("/Fields/Content/Size/height"),
    DURATION("/Fields/Duration/Duration"),
    /**
     * The last step is an attribute, which gets no index in Field.getTtvXPathWithIndices.
     */
    BITRATE("/Fields/Video/BitRate/@value"),
    ASPECTRATIO("/Fields/Video/AspectRatio");

    private final String xpath;

    FieldName(String xpath) {
        this.xpath = xpath;
    }

    @Override
    public String toString() {
        return xpath;
    }
}

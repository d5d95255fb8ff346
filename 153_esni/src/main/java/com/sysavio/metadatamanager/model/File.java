/*
 * A file asset whose properties live in its own fields at FieldName XPaths, not in Java fields.
 * Each getter returns the text of the first field at its XPath, or null. Width and height are
 * parsed to ints, with 0 as the fallback. The constructor sets the asset type to FILE, which
 * paths, lineage and type matching then see.
 */
package com.sysavio.metadatamanager.model;

/**
 * A content file of an asset. Its properties are fields at the XPaths of FieldName.
 */
public class File extends Item {

    private static final long serialVersionUID = 1L;

    /**
     * A new file counts as ORIGINAL until DERIVED is set; isOriginal tests only this value.
     */
    private FileType fileType = FileType.ORIGINAL;

    public File() {
        setType(ItemType.FILE);
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public boolean isOriginal() {
        return fileType == FileType.ORIGINAL;
    }

    /**
     * If several fields share the XPath, only the first one is read.
     */
    private String value(FieldName name) {
        Field field = getFirstField(name.toString());
        return field == null ? null : field.getValue();
    }

    /** Sets the file's location. */
    public void setPath(String path) {
        // Sets the first URI field's value and clears its typed value, or adds a new field if
        // there is none.
        updateFieldValue(FieldName.FILE_URL.toString(), path);
    }

    public String getURL() {
        return value(FieldName.FILE_URL);
    }

    public String getName() {
        return value(FieldName.FILE_NAME);
    }

    public String getSize() {
        return value(FieldName.FILE_SIZE);
    }

    public String getChecksum() {
        return value(FieldName.FILE_CHECKSUM);
    }

    public String getMIMEType() {
        return value(FieldName.MIME_TYPE);
    }

    public String getResolution() {
        return value(FieldName.RESOLUTION);
    }

    public String getDuration() {
        return value(FieldName.DURATION);
    }

    public String getBitrate() {
        return value(FieldName.BITRATE);
    }

    public String getAspectratio() {
        return value(FieldName.ASPECTRATIO);
    }

    public String getWidthStringValue() {
        return value(FieldName.WIDTH);
    }

    public String getHeightStringValue() {
        return value(FieldName.HEIGHT);
    }

    /** The width in pixels, 0 when unknown. */
    public int getWidth() {
        return toInt(getWidthStringValue());
    }

    /** The height in pixels, 0 when unknown. */
    public int getHeight() {
        return toInt(getHeightStringValue());
    }

    /**
     * For example, " 1920 " trims to 1920, while "1920px" or null gives 0. So 0 means either a
     * missing value or one that cannot be read.
     */
    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

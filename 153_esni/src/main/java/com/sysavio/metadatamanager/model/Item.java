package com.sysavio.metadatamanager.model;

/**
 * A leaf-level asset: a title, a movie, a poster, a file ...
 */
public class Item extends Asset {

    private static final long serialVersionUID = 1L;

    public enum ItemType {
        TITLE, MOVIE, PREVIEW, TRICK, BARKER, POSTER, BOXCOVER, DISPLAY, ENCRYPTED, LOGICALCLIP, AUDIO, GAME, FILE,
        MOVIESEGMENTGROUP, PREVIEWSEGMENTGROUP
    }

    public void setType(String type) {
        setAssetType(type);
    }

    public void setType(ItemType type) {
        setAssetType(type.name());
    }
}

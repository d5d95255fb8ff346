package com.ericsson.cms.me.client.view.metadatadeconflict;

/**
 * Callback for management of MetadataDeconflict Widget.
  */
public interface MetadataDeconflictCallback {

    /**
     * Save title with metadata enhancement.
     */
    void saveWithEnhancement();

    /**
     * Save title without metadata enhancement.
     */
    void saveWithoutEnhancement();

    /**
     * Cancel save.
     */
    void cancelSave();

    /**
     * Normalize and preview title.
     */
    void normalizeAndPreviewTitle();

    /**
     * Get frame width.
     * @return integer
     */
    int getFrameRestrictedWidth();

    /**
     * Get frame height.
     * @return integer
     */
    int getFrameRestrictedHeight();


    /**
     * Shows a message to the user.
     * @param message the text
     * @param error whether it is an error
     */
    void showMessage(String message, boolean error);

    /**
     * Clears the message shown.
     */
    void clearMessage();
}

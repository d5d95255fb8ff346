package com.ericsson.cms.epgmgmt.client.widget.html5.file;

/**
 * Handles the onload event of FileReader.
 * 
 */
public interface FileHandler {
    /**
     * Be called when the data has been loaded.
     */
    void onLoad();
}

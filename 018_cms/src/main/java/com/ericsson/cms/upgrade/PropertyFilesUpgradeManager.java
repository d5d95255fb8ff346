package com.ericsson.cms.upgrade;

import org.apache.log4j.Logger;

/**
 * PropertyFilesUpgradeManager manages upgrade tasks related to property files.
 * 
 */
public class PropertyFilesUpgradeManager {
    protected static final Logger logger = Logger.getLogger(PropertyFilesUpgradeManager.class);

    /**
     * Main method
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // The task does nothing at present, but it keeps the same main-method entry point as the
        // other upgrade managers.
        PropertyFilesUpgradeManager propertyFilesUpgradeManager = new PropertyFilesUpgradeManager();
        propertyFilesUpgradeManager.upgradePropertyFiles();
    }

    /**
     * Upgrade property files.
     */
    public void upgradePropertyFiles() {
        // Nothing to do.
    }
}

package com.ericsson.cms.epgmgmt.authorization;

import com.sysavio.neptune.licensing.InvalidLicenseException;

/**
 * Utility class for EPG License related functions
 * 
 */
public final class EPGLicenseUtils {

    /**
     * Check license of epg is valid or not.
     * 
     * @return true: if EPG is licensed
     * @throws InvalidLicenseException if EPG does not have a valid license
     */
    public static boolean isLicensed() throws InvalidLicenseException {
        // Returns true on every call; no license lookup runs here, so the declared exception is
        // never thrown.
        return true;
    }
}

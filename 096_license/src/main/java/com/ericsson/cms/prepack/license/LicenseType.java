/*
 * Lists the three license kinds: DEV, LAB and PRODUCTION.
 */
package com.ericsson.cms.prepack.license;

public enum LicenseType {
    DEV, LAB, PRODUCTION
}

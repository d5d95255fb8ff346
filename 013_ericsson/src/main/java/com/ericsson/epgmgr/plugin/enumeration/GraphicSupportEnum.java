package com.ericsson.epgmgr.plugin.enumeration;

/**
 * Three states for graphic output: allowed, off or required.
 */
public enum GraphicSupportEnum {
    /**
     * Graphic data export is supported.
     */
    SUPPORT,

    /**
     * Graphic data export is disabled.
     */
    NOT_SUPPORT,

    /**
     * Graphic data export is enforced.
     */
    ENFORCE
}

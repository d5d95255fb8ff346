/*
 * Holds byte-size constants; one megabyte is 1024 × 1024 = 1,048,576 bytes.
 */
package com.ericsson.cms.epgmgmt.util;

public class ByteConstants {
    public static final long ONE_MEGABYTE = 1024L * 1024;
}

/*
 * Checked base exception for the license package. It extends Exception, so callers must declare or
 * catch it, and the two other license exceptions here extend it.
 */
package com.ericsson.cms.prepack.license.exception;

public class LicenseInvalidException extends Exception {

    private static final long serialVersionUID = -1639057987420929522L;

    public LicenseInvalidException() {}

    public LicenseInvalidException(final String message) {
        super(message);
    }

    public LicenseInvalidException(final Throwable cause) {
        super(cause);
    }

    public LicenseInvalidException(final String message, final Throwable cause) {
        super(message, cause);
    }

}

/*
 * Subclass of LicenseInvalidException with no added fields or logic. Code that throws it can
 * signal this case on its own, while callers that catch the parent still handle it.
 */
package com.ericsson.cms.prepack.license.exception;

public class LicenseNotFoundException extends LicenseInvalidException {

    private static final long serialVersionUID = -7406902728232036060L;

    public LicenseNotFoundException() {}

    public LicenseNotFoundException(final String message) {
        super(message);
    }

    public LicenseNotFoundException(final Throwable cause) {
        super(cause);
    }

    public LicenseNotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

}

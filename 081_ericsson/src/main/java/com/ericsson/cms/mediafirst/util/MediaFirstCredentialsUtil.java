/*
 * Looks up per-resource credentials through a ResourceCredentialsReader bound to the "mediafirst"
 * resource name, returning either a credential as a string or a credential file opened as a
 * stream. The token service uses both to load its client certificate and its password.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.prepack.common.ResourceCredentialsReader;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class MediaFirstCredentialsUtil {

    private static final String DEFAULT_RESOURCE_NAME = "mediafirst";

    /** resource credentials reader. */
    private static ResourceCredentialsReader resourceCredentialsReader = null;

    private MediaFirstCredentialsUtil() {
    }

    public static String getStringCredential(
            final String resourceName, final String credentialSuffix)
            throws ObjectLoadingException {

        return getCredentialsReader().getResourceCredential(resourceName,
                credentialSuffix);
    }

    public static InputStream getResourceCredentialAsStream(
            final String resourceName, final String credentialSuffix)
            throws IOException {
        // The reader maps the resource and suffix to a file name; the caller must close the
        // returned stream.
        final String credentialFileName = getCredentialsReader()
                .getResourceCredentialFile(resourceName, credentialSuffix);
        return FileUtils.openInputStream(new File(credentialFileName));
    }

    /**
     * The reader is created on the first call and reused by every later call.
     */
    private static ResourceCredentialsReader getCredentialsReader() {
        if (resourceCredentialsReader == null) {
            resourceCredentialsReader = new ResourceCredentialsReader(
                    DEFAULT_RESOURCE_NAME);
        }
        return resourceCredentialsReader;
    }
}

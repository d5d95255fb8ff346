package com.ericsson.cms.prepack.common;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileSet;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Retrieve credential file for connecting to a resource.
 * A resource is either source, destination or intermediate resource
 */
public class ResourceCredentialsReader {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ResourceCredentialsReader.class));

    private static final CredentialFileSet CREDENTIAL_FILE_SET = new CredentialFileSet();

    /**
     * Fixed absolute folder; every credential path starts with it, whatever resource is asked for.
     */
    private static final String EXTERNAL_CREDENTIALS_PATH = "/opt/external_credentials/";

    // We need a default configuration to fall back on.
    private String defaultResourceName;

    public ResourceCredentialsReader(String defaultResourceName) {
        if (StringUtils.isBlank(defaultResourceName)) {
            throw new IllegalArgumentException("Constructor args should not be empty.");
        }
        this.defaultResourceName = defaultResourceName;
    }

    /**
     * Retrieves the folder holding the credential files.
     * <p/>
     *
     * @return the credential folder path
     */
    public String getCredentialsPath() {
        return EXTERNAL_CREDENTIALS_PATH;
    }

    /**
     * Retrieves the credential file content for a specified resource.
     *
     * @return the credential content
     * @throws ObjectLoadingException thrown if there are problems reading credentials
     */
    public String getResourceCredential(String resourceName, String credentialSuffix) throws ObjectLoadingException {
        String credentialFileName = getResourceCredentialFile(resourceName, credentialSuffix);
        // The returned content is cached per full path by the shared static file set and reloaded
        // when the loader detects a change.
        return CREDENTIAL_FILE_SET.getObject(credentialFileName);
    }

    /**
     * Retrieves the credential file path for a specified resource, and a file path pattern.
     *
     * @return complete credential file path, the file may not exist
     */
    public String getResourceCredentialFile(String resourceName, String credentialSuffix) {
        // The suffix is required because it is the only part of the file name that tells
        // credential kinds apart.
        if (StringUtils.isBlank(credentialSuffix)) {
            throw new IllegalArgumentException("Credential suffix should be provided.");
        }
        if (StringUtils.isBlank(resourceName)) {
            LOGGER.debug("Resource specific credential is not provided. Will use the default one.");
            resourceName = defaultResourceName;
        }
        // File name is resource name plus suffix with no separator between, for example "srcA" and
        // ".key" give "/opt/external_credentials/srcA.key".
        String credentialFilePath = getCredentialsPath().concat(resourceName).concat(credentialSuffix);
        // The default path is returned without checking it exists, so a missing default file shows
        // up only when its content is read.
        if (!new File(credentialFilePath).isFile()) {
            // Fall back to the default resource's credential file when the specific one does not exist.
            LOGGER.debug("Resource specific credential " + credentialFilePath + " is not provided. Will use the default one.");
            credentialFilePath = getCredentialsPath().concat(defaultResourceName).concat(credentialSuffix);
        }
        LOGGER.debug("Try to get " + credentialFilePath + ".");

        return credentialFilePath;
    }

    /**
     * A customized file set for handling the credential content.
     * It maps a full path file with the whole content of that file.
     */
    static class CredentialFileSet extends ModificationDetectableFileSet<String> {
        @Override
        protected ModificationDetectableFileLoader<String> createObjectLoader(final String filePath) {
            return new ModificationDetectableFileLoader<String>() {
                @Override
                protected File getFile() {
                    return new File(filePath);
                }

                @Override
                protected String loadFile(File file) throws ObjectLoadingException {

                    String content;
                    try (InputStream fis = new FileInputStream(file);
                         BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8))) {
                        // Lines are rejoined with "\n", so CRLF line endings become LF and a
                        // trailing newline at the end of the file is dropped.
                        content = reader.lines().collect(Collectors.joining("\n"));
                    } catch (IOException e) {
                        throw new ObjectLoadingException("Error loading file " + file.getPath(), e);
                    }
                    return content;
                }
            };
        }
    }

}

package com.mirovio.cms.device.cache.credential;

import com.mirovio.cms.device.cache.AbstractCacheManager;
import com.mirovio.cms.device.cache.exception.CacheException;
import com.mirovio.cms.device.cache.impl.CacheType;
import com.mirovio.cms.device.cache.impl.LocalCache;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Credentials cache manager
 */
public class CredentialsManager extends AbstractCacheManager<Credential> {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CredentialsManager.class));

    private static final String EXTERNAL_CREDENTIALS_PATH = CredentialConstant.EXTERNAL_CREDENTIAL_PATH;

    /**
     * Manage credentials per resource, so use resource as instance's key.
     */
    private static final Map<String, CredentialsManager> INSTANCES = new ConcurrentHashMap<>();

    private CredentialsManager() {
        super(LocalCache.getInstance(CacheType.CREDENTIAL));
    }

    /**
     * Get the specified type credential value of the resource.
     *
     * @param resourceName   resource name
     * @param credentialFileSuffix end of the name of the credential storage file.
     * @return the specified type credential value
     */
    public static String getCredentialValue(String resourceName, String credentialFileSuffix) {
        LOGGER.debug(String.format("resource name: %s, credential file suffix: %s", resourceName, credentialFileSuffix));
        // Empty strings and nulls are rejected, but whitespace-only names pass and become empty
        // after spaces are removed.
        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(credentialFileSuffix)) {
            throw new IllegalArgumentException("The resource name and credential file suffix parameters cannot be empty.");
        }
        // Every space is removed, so "My Device" and "MyDevice" share one manager and one
        // credential file.
        resourceName = resourceName.replace(" ", "");
        // The key is also the file name, e.g. resource "dev 1" with suffix ".token" reads
        // "dev1.token" from the external credentials directory.
        String credentialKey = resourceName.concat(credentialFileSuffix);
        // The managers share one CREDENTIAL LocalCache, so entries are isolated only by the
        // resource-prefixed key, not by instance.
        return CredentialsManager.getInstance(resourceName).get(credentialKey).getContent();
    }

    /**
     * Get the specified type credential value of the resource.
     *
     * @param resourceName   resource name
     * @param credentialFileSuffix end of the name of the credential storage file
     * @param useCache whether to use the cached credential value
     * @return the specified type credential value
     */
    public static String getCredentialValue(String resourceName, String credentialFileSuffix, Boolean useCache) {
        LOGGER.debug(String.format("resource name: %s, credential file suffix: %s", resourceName, credentialFileSuffix));
        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(credentialFileSuffix)) {
            throw new IllegalArgumentException("The resource name and credential file suffix parameters cannot be empty.");
        }
        resourceName = resourceName.replace(" ", "");
        String credentialKey = resourceName.concat(credentialFileSuffix);
        return CredentialsManager.getInstance(resourceName).get(credentialKey, useCache).getContent();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mirovio.cms.device.cache.AbstractCacheManager#load(java.lang.String)
     */
    @Override
    protected Credential load(final String key) throws CacheException {
        File credentialFile = new File(getExternalCredentialsPath().concat(key));
        try (InputStream inputStream = new FileInputStream(credentialFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            // Lines are rejoined with "\n", so CRLF endings are normalized and a trailing newline
            // is dropped.
            String str = br.lines().collect(Collectors.joining("\n"));
            LOGGER.debug(String.format("Load content for key %s", key));
            // The modification time is captured so the Credential can judge its own validity; a
            // missing file gives 0 here only if opening did not fail first.
            return new Credential(credentialFile, str, credentialFile.lastModified());
        } catch (IOException e) {
            // A missing or unreadable file becomes CacheException, which get propagates to the
            // caller.
            throw new CacheException("Error loading file " + credentialFile.getPath(), e);
        }
    }

    private static CredentialsManager getInstance(String resourceName) {
        // One manager per space-stripped resource name, created once even under concurrent first
        // calls.
        return INSTANCES.computeIfAbsent(resourceName, instance -> {
            return new CredentialsManager();
        });
    }

    private static String getExternalCredentialsPath() {
        // the folder of the credential files (setting cms.external.credentials.dir)
        return System.getProperty("cms.external.credentials.dir", CredentialsManager.EXTERNAL_CREDENTIALS_PATH);
    }
}

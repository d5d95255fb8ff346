/*
 * Loads JKS key stores from files under the directory named by the cms.security.dir system
 * property, and unlocks each one with a password read from a file in that same directory.
 */
package com.ericsson.cms.service.api.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.commons.io.IOUtils;

/**
 * This util is to load keystore.
 * 
 */
public class SSLUtil {
    // the folder of the client certificate stores (setting cms.security.dir)
    private static final String SECURITY_DIR = System.getProperty("cms.security.dir", "/var/lib/nobody");

    public static final String KEYSTORE_FILE = SECURITY_DIR + "/client_auth_keystore.jks";

    public static final String TRUSTSTORE_FILE = SECURITY_DIR + "/cms_truststore.jks";

    private static final String KEYSTORE_PASSWORD_FILE = SECURITY_DIR + "/keystore.pass";

    private static final String STORE_FORMAT_JKS = "JKS";

    private SSLUtil() {

    }

    /**
     * Load KeyStore by the keystore file.
     */
    public static KeyStore getKeyStore(String file) throws NoSuchAlgorithmException,
            CertificateException, Exception {
        // One password file unlocks every store passed in, so the key store and the trust store
        // must share a password. The password is read again on each call, and try-with-resources
        // closes the stream.
        try (InputStream keyStoreStream = new FileInputStream(file)) {
            KeyStore keyStore = KeyStore.getInstance(STORE_FORMAT_JKS);
            keyStore.load(keyStoreStream, getStorePassword().toCharArray());
            return keyStore;
        }

    }

    /**
     * Get Store password.
     */
    public static String getStorePassword() throws FileNotFoundException, IOException {
        try (InputStream passwordStream = new FileInputStream(KEYSTORE_PASSWORD_FILE)) {
            // Only the first line is used, read in the platform default charset; an empty file
            // makes get(0) throw IndexOutOfBoundsException.
            return IOUtils.readLines(passwordStream).get(0);
        }
    }
}

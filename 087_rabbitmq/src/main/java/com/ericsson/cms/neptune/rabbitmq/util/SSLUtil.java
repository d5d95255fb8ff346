/*
 * Builds a TLSv1.2 SSLContext for the RabbitMQ client from JKS key and trust stores. createContext
 * uses caller-given store paths or fixed default paths, loads each store through loadKeyStore, and
 * wraps them in SunX509 key and trust manager factories. The context is then set up with a fresh
 * SecureRandom. When the default paths are used, the password comes from a text file read by
 * getDefaultKeystorePassword.
 */
package com.ericsson.cms.neptune.rabbitmq.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class SSLUtil {

    //TLS stuff
    private static final String KEYSTORE_FILE = "/opt/ssl/client/rabbitmq/auth_keystore.jks";
    private static final String TRUSTSTORE_FILE = "/opt/ssl/client/rabbitmq/truststore.jks";
    private static final String KEYSTORE_PASSWORD_FILE = "/opt/ssl/client/rabbitmq/keystore.pass";


    private static final String TRUST_INSTANCE_SUN_X509 = "SunX509";
    private static final String SSL_INSTANCE_TLS = "TLSv1.2";
    private static final String STORE_FORMAT_JKS = "JKS";




    /**
     * The stream is closed in finally even when loading fails. A null password throws
     * NullPointerException at toCharArray, after the file has been opened.
     */
    private static KeyStore loadKeyStore(String storeFormat, String filePath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(storeFormat);
        FileInputStream fs = null;

        try{
            fs = new FileInputStream(filePath);
            keyStore.load(fs, password.toCharArray());
        }finally{
            IOUtils.closeQuietly(fs);
        }

        return keyStore;
    }

    /**
     * The same password unlocks the store and recovers its private keys, so key entries must share
     * the store password.
     */
    private static KeyManagerFactory createKeyManagerFactory(String filePath, String password) throws Exception {

        KeyStore keyStore = loadKeyStore(STORE_FORMAT_JKS, filePath, password);

        KeyManagerFactory keyManagerFactory = KeyManagerFactory
                .getInstance(TRUST_INSTANCE_SUN_X509);
        keyManagerFactory.init(keyStore, password
                .toCharArray());
        return keyManagerFactory;
    }

    /**
     * Here the password only checks store integrity on load; init uses just the trusted
     * certificates, with no key recovery.
     */
    private static TrustManagerFactory createTrustManagerFactory(String filePath, String password)
            throws Exception {


        KeyStore keyStore = loadKeyStore(STORE_FORMAT_JKS, filePath, password);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TRUST_INSTANCE_SUN_X509);
        trustManagerFactory.init(keyStore);

        return trustManagerFactory;
    }

    /**
     * Reads the whole file and trims it, so a trailing newline in the password file is not part of
     * the password.
     */
    public static String getDefaultKeystorePassword() throws IOException{
        return FileUtils.readFileToString(new File(KEYSTORE_PASSWORD_FILE), StandardCharsets.UTF_8).trim();
    }


    public static SSLContext createContext(String keystore, String keystorePass, String truststore) throws Exception {

        KeyManagerFactory kmf = null;
        String defaultPass = null;

        // With a blank keystore path, keystorePass is ignored and the default file and password
        // are used. defaultPass stays null on the other branch, which the truststore choice below
        // depends on.
        if(StringUtils.isBlank(keystore)){
            defaultPass = getDefaultKeystorePassword();
            kmf = createKeyManagerFactory(KEYSTORE_FILE, defaultPass);

        }else{
            kmf = createKeyManagerFactory(keystore, keystorePass);
        }

        // Only null selects the default truststore; an empty string does not. A given truststore
        // is opened with keystorePass, or with the default password when keystorePass is null.
        TrustManagerFactory tmf = truststore == null?
                createTrustManagerFactory(TRUSTSTORE_FILE,defaultPass == null ? getDefaultKeystorePassword() : defaultPass):
                createTrustManagerFactory(truststore, keystorePass == null ? defaultPass : keystorePass);

        // A new context is built on every call; nothing is cached between calls.
        SSLContext context = SSLContext.getInstance(SSL_INSTANCE_TLS);
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(),
                new SecureRandom());
        return context;
    }
}

package com.mirovio.cms.device.cache.credential;

public class CredentialConstant {

    /**
     * Authentication Mode key
     */
    public static final String AUTHENTICATION_MODE = "authentication.mode";

    /**
     * Authentication Mode value as mTLS
     */
    public static final String AUTHENTICATION_MODE_TLS = "mtls";

    /**
     * Authentication Mode value as token
     */
    public static final String AUTHENTICATION_MODE_TOKEN = "token";

    /**
     * AUTHENTICATION_MTLS_KEYSTORE key
     */
    public static final String AUTHENTICATION_MTLS_KEYSTORE = "authentication.mtls.keystore";

    /**
     * AUTHENTICATION_MTLS_TRUSTSTORE key
     */
    public static final String AUTHENTICATION_MTLS_TRUSTSTORE = "authentication.mtls.truststore";

    /**
     * external credential path
     */
    public static final String EXTERNAL_CREDENTIAL_PATH = "/opt/external_credentials/";
}

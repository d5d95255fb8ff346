package com.ericsson.neptune.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SSLUtil {
	
	public static final  String SSL_FINGERPRINT_HEADER="X-SSL-Client-FINGERPRINT";
    private static Logger logger = Logger.getLogger(SSLUtil.class);
	
    private final static String SECURITY_DIR = "/var/lib/nobody";
	
	
	//This is where we have the repositories deployed 
    private final static String KEYSTORE_FILE=SECURITY_DIR+"/client_auth_keystore.jks";
    private final static String TRUSTSTORE_FILE=SECURITY_DIR+"/cms_truststore.jks";

	//This is where the key store password is stored
	private final static String KEYSTORE_PASSWORD_FILE = SECURITY_DIR+"/keystore.pass";
	
    private static final String TRUST_INSTANCE_SUN_X509 = "SunX509";
    private static final String SSL_INSTANCE_TLS = "TLS";

    private static final String STORE_FORMAT_JKS= "JKS";
	private String password="";
	private SSLSocketFactory sslSocketFactory;

	private static SSLUtil instance;
	
	public synchronized static SSLUtil getInstance(){
		if (instance==null) {
			instance=new SSLUtil();
		}
		return instance;
	}
	
	private SSLUtil() {
		try {
			sslSocketFactory = createSocketFactory();
		} catch (Exception e) {
			logger.warn("Cannot initialize SSLUtil",e);
		}
	}

    /**
     * Loads a keystore from the file system
     * @param storeFormat The storeFormat that the keystore is created with
     * @param keyStoreFile The name of the keystore file
     * @param password The password of the keystore
     * @return The keystore if it was loaded correctly
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.io.FileNotFoundException
     * @throws java.security.cert.CertificateException
     * @throws java.io.IOException
     */
    public KeyStore loadKeyStore(String storeFormat, String keyStoreFile, String password) throws Exception {

        KeyStore keyStore = KeyStore.getInstance(storeFormat);

        FileInputStream fs = null;
        try {
            fs = new FileInputStream(keyStoreFile);
            keyStore.load(fs, password.toCharArray());
        }catch (FileNotFoundException fe){
        	throw new FileNotFoundException("One or more of keystore/fingerprint files not found.");
        }finally{
			if (fs!=null) {
				try {
					fs.close();
				} catch (Exception e) {
					
				}
			}
        }

        return keyStore;
    }

    /**
     * Creates a client key manager factory
     * @return The key manager factory
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableKeyException
     */
    public KeyManagerFactory createKeyManagerFactory(String storeFormat,String keyStoreFile, String password) throws Exception  {
        KeyStore keyStore = loadKeyStore(storeFormat, keyStoreFile, password);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(TRUST_INSTANCE_SUN_X509);
        keyManagerFactory.init(keyStore, password.toCharArray());
        return keyManagerFactory;
    }

    /**
     * Creates a client trust manager factory
     * @return The trust manager factory
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     */
    public TrustManagerFactory createTrustManagerFactory(String storeFormat,String keyStoreFile, String password) throws Exception {
        KeyStore keyStore = loadKeyStore(storeFormat, keyStoreFile, password);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TRUST_INSTANCE_SUN_X509);
        trustManagerFactory.init(keyStore);
        return trustManagerFactory;
    }

    /**
     * Creates an SSLSocketFactory
     * @return The SSLSocketFactory ready to be used in connections
     * @throws java.security.KeyStoreException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.UnrecoverableKeyException
     * @throws java.security.KeyManagementException
     */
    public SSLSocketFactory createSocketFactory() throws Exception  {
        KeyManagerFactory kmf = createKeyManagerFactory(STORE_FORMAT_JKS,KEYSTORE_FILE,getKeystorePassword());
        TrustManagerFactory tmf = createTrustManagerFactory(STORE_FORMAT_JKS,TRUSTSTORE_FILE,getKeystorePassword());
        SSLContext context = SSLContext.getInstance(SSL_INSTANCE_TLS);
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
        return context.getSocketFactory();
    }
	
    private String getKeystorePassword(){
    	if (StringUtils.isBlank(password)){
    		try {
				password=FileUtils.readFileToString(new File(KEYSTORE_PASSWORD_FILE)).trim();
			} catch (IOException e) {
				//suppressing issue in keystore filename and/or its password
				logger.warn("Cannot find password for keystore on the system");
			}
    	}
    	return password;
    }

	public synchronized SSLSocketFactory getSslSocketFactory() {
		if (sslSocketFactory == null) {
			try {
				sslSocketFactory = createSocketFactory();
			} catch (Exception e) {
				logger.debug("Cannot initialize SSL socket factory", e);
			}
		}
		return sslSocketFactory;
	}
    
	public static boolean hasSSLFingerPrint(HttpServletRequest request){
		String fingerPrint=request == null ? null : request.getHeader(SSLUtil.SSL_FINGERPRINT_HEADER);
		return ( fingerPrint != null && !"".equals(fingerPrint.trim()));
	}
}

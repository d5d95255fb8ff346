/*
 * Sends HTTPS requests that authenticate with a client certificate to paths under a shared base
 * URL. The first constructor call builds one static socket factory from a JKS keystore and
 * truststore, both opened with a password read from a file, and later instances reuse it.
 * getResponse sets the method, content type and extra headers and writes the body for POST or PUT.
 * It returns the response text, or on a failed read the status code as text, and keeps the code
 * for getResponseCode.
 */
package com.ericsson.cms.sites.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * Rest client class to handle requests in case mutual SSL authentication is required.
 *
 */
public class SSLRestClient {

	private static String baseURL     = System.getProperty("cms.sites.rest.baseurl", "https://localhost:7443");
	private static SSLSocketFactory socketFactory = null;
	/**
	 * Fixed at class load from a system property. The three file paths below are fixed names
	 * inside this directory.
	 */
	private static final String SECURITY_DIR       = System.getProperty("cms.sites.security.dir", "/var/lib/nobody");
	private static final String KEYSTORE_FILE       = SECURITY_DIR + "/client_auth_keystore.jks";
	private static final String TRUSTSTORE_FILE            = SECURITY_DIR + "/cms_truststore.jks";
	private static final String KEYSTORE_PASSWORD_FILE      = SECURITY_DIR + "/keystore.pass";

	private static final String TRUST_INSTANCE_SUN_X509 = "SunX509";


	private static final String SSL_INSTANCE_TLS = "TLS";
	private static final String STORE_FORMAT_JKS = "JKS";
	private int responseCode;
	/**
	 * Cached keystore password. While it stays empty, each getKeystorePassword call reads the file
	 * again.
	 */
	private String password = "";

	private static final Logger logger = Logger.getLogger(SSLRestClient.class);


	public SSLRestClient() throws Exception{
		// A failure while building the factory is thrown from the constructor before the field is
		// assigned, so the next construction tries again.
		if (SSLRestClient.socketFactory == null){
			SSLRestClient.socketFactory = createSocketFactory();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public static String getBaseURL() {
		return baseURL;
	}

	public static void setBaseURL(String baseURL) {
		SSLRestClient.baseURL = baseURL;
	}

	public String getResponse(String urlStr, String requestType, String contentType, String requestBody) throws IOException {
		return getResponse(urlStr, requestType, null, contentType, requestBody);
	}

	/**
	 * As above, with extra request headers (e.g. the API version of the workflow REST API).
	 */
	public String getResponse(String urlStr, String requestType, Map<String, String> customHeader, String contentType, String requestBody) throws IOException {
		URL url = new URL(baseURL + urlStr);
		HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
		// Needed so getOutputStream can be called when a POST or PUT body is written below.
		con.setDoOutput(true);
		con.setSSLSocketFactory(socketFactory);
		if (requestType != null){
			con.setRequestMethod(requestType);
		}
		if (contentType != null){
			con.setRequestProperty("Content-Type", contentType);
		}
		if (customHeader != null) {
			for (Map.Entry<String, String> header : customHeader.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		// A null requestType sends no body and keeps the default method. Body bytes use the
		// platform default charset.
		if ("POST".equals(requestType) || "PUT".equals(requestType)){
			// requestBody must not be null for POST or PUT, or getBytes throws
			// NullPointerException.
			InputStream is = new ByteArrayInputStream(requestBody.getBytes());
			OutputStream output = con.getOutputStream();
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}  
			output.flush();
			is.close();
		}

		StringBuilder  sb = new StringBuilder();
		InputStream is = null;
		// getInputStream throws for error statuses such as 500, so the caller then gets just "500"
		// and the error body is never read.
		try{
			is = con.getInputStream();
		} catch (IOException e){
			responseCode = con.getResponseCode();
			return String.valueOf(responseCode);
		}

		responseCode = con.getResponseCode();
		if (is != null){
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			try {
				String line;
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				rd.close();
			}

		}
		return sb.toString();
	}

	/**
	 * Both stores use the same password from the password file, and the context gets a fresh
	 * SecureRandom.
	 */
	private SSLSocketFactory createSocketFactory() throws Exception{
		KeyManagerFactory kmf = createKeyManagerFactory(STORE_FORMAT_JKS, KEYSTORE_FILE, getKeystorePassword());
		TrustManagerFactory tmf = createTrustManagerFactory(STORE_FORMAT_JKS, TRUSTSTORE_FILE, getKeystorePassword());
		SSLContext context = SSLContext.getInstance(SSL_INSTANCE_TLS);
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
		return context.getSocketFactory();
	}


	private TrustManagerFactory createTrustManagerFactory(final String storeFormat, final String filePath, final String password) throws Exception{		
		final KeyStore keyStore = loadKeyStore(storeFormat, filePath, password);
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TRUST_INSTANCE_SUN_X509);
		trustManagerFactory.init(keyStore);
		return trustManagerFactory;
	}

	/**
	 * If the file is missing, the IOException is only logged and the empty password is returned,
	 * so the stores are then opened with an empty password.
	 */
	private String getKeystorePassword(){
		if (password.isEmpty()) {
			try {
				// "\\Z" reads the whole file as one token, and trim drops a trailing newline. The
				// Scanner is closed after reading. An empty file throws NoSuchElementException, which is
				// not caught here.
				Scanner scanner = new Scanner(new File(KEYSTORE_PASSWORD_FILE));
				try {
					password = scanner.useDelimiter("\\Z").next().trim();
				} finally {
					scanner.close();
				}
			} catch (IOException e) {
				logger.warn("Cannot find password for keystore on the system");
			}
		}
		return password;
	}

	private KeyManagerFactory createKeyManagerFactory(final String storeFormat, final String filePath, final String password) throws Exception{
		final KeyStore keyStore = loadKeyStore(storeFormat, filePath, password);
		final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(TRUST_INSTANCE_SUN_X509);
		// Private key entries must use the same password as the store itself.
		keyManagerFactory.init(keyStore, password.toCharArray());
		return keyManagerFactory;
	}

	/**
	 * Load errors, such as a wrong password or a missing file, propagate up to the constructor. A
	 * failure to close the stream is only logged.
	 */
	private KeyStore loadKeyStore(String storeFormat, String filePath, String password) throws Exception {
		final KeyStore keyStore = KeyStore.getInstance(storeFormat);
		FileInputStream fs = null;
		try{
			fs = new FileInputStream(filePath);
			keyStore.load(fs, password.toCharArray());
		}finally{
			if(null != fs){
				try{
					fs.close();
				}catch(Exception ex){
					logger.error("Failed to load keyStore : ", ex);
				}
			}
		}
		return keyStore;
	}

}

/*
 * Sends HTTP requests to remote services and wraps each reply in a ResponseEntity with status
 * code, headers and either a text or a byte body. Public send methods call getHttpResponse, which
 * builds the request, applies any positive timeouts, picks how to authenticate from the instance's
 * credential fields, and runs it on one of two lazily built HttpClient instances. Subclasses are
 * configured through a generic fluent builder or the setters, and use sendWPCLRequest and
 * validateResponse to post XML payloads and reject error statuses. Failures surface as
 * RequestException.
 */
package com.ericsson.cms.service.api;

import com.ericsson.cms.service.api.exception.RequestException;
import com.ericsson.cms.service.api.util.ApiUtil;
import com.ericsson.cms.service.api.util.SSLUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.apache.http.util.EntityUtils;

public abstract class AbstractClient {
	/**
	 * Together with password and accessToken, this field decides per request whether a token,
	 * Basic auth or a client certificate is used.
	 */
	protected String userName;
	protected String password;
	protected String accessToken;
	protected String baseURL;
	/**
	 * Timeouts are passed to RequestConfig as milliseconds; zero or negative means the client's
	 * default is kept.
	 */
	protected int socketTimeOut;
	protected int connectionTimeOut;
	protected int connectionRequestTimeOut;

	/**
	 * Each client is built on first use and then reused by every later request of this instance.
	 */
	private HttpClient trustAllClient;
	private HttpClient certClient;

	private static final String FAIL_TO_REQUEST = "fail to request ";
	/**
	 * Static map shared by all instances and sent with every WPCL post, marking the body as XML
	 * with an empty SOAPAction.
	 */
	private static Map<String, String> wpclHeaderMap = new HashMap<>();

	static {
		wpclHeaderMap.put("Content-Type", "application/xml");
		wpclHeaderMap.put("Accept", "application/xml");
		wpclHeaderMap.put("SOAPAction", "");
	}

	/**
	 * B is the concrete builder type, so each setter can return it unchecked and chained calls
	 * keep the subclass's own methods.
	 */
	@SuppressWarnings("unchecked")
	public abstract static class AbstractClientBuilder<B extends AbstractClientBuilder, T extends AbstractClient>
			implements IBuilder<T> {
		protected String baseURL;
		protected String userName;
		protected String password;
		protected String accessToken;
		protected int socketTimeOut;
		protected int connectionTimeOut;
		protected int connectionRequestTimeOut;

		public B baseURL(String baseURL) {
			this.baseURL = baseURL;
			return (B) this;
		}

		public B userName(String userName) {
			this.userName = userName;
			return (B) this;
		}

		public B password(String password) {
			this.password = password;
			return (B) this;
		}

		public B accessToken(String accessToken) {
			this.accessToken = accessToken;
			return (B) this;
		}

		public B socketTimeOut(int socketTimeOut) {
			this.socketTimeOut = socketTimeOut;
			return (B) this;
		}

		public B connectionTimeOut(int connectionTimeOut) {
			this.connectionTimeOut = connectionTimeOut;
			return (B) this;
		}

		public B connectionRequestTimeOut(int connectionRequestTimeOut) {
			this.connectionRequestTimeOut = connectionRequestTimeOut;
			return (B) this;
		}
	}

	@FunctionalInterface
	interface IBuilder<T> {
		T build();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public int getConnectionRequestTimeOut() {
		return connectionRequestTimeOut;
	}

	public void setConnectionRequestTimeOut(int connectionRequestTimeOut) {
		this.connectionRequestTimeOut = connectionRequestTimeOut;
	}

	/**
	 * Any failure, including I/O and TLS setup, becomes a RequestException naming the URL; an
	 * error status is not thrown here, so callers must check it.
	 */
	public ResponseEntity sendHttpGetRequest(String url, Map<String, String> headers) {
		try {
			return sendHttpRequest(url, null, "GET", headers);
		} catch (Exception e) {
			throw new RequestException(FAIL_TO_REQUEST + url, e);
		}
	}
	
	public ResponseEntity sendHttpGetRequestReturnBytes(String url, Map<String, String> headers) {
		try {
			return sendHttpRequestReturnBytes(url, null, "GET", headers);
		} catch (Exception e) {
			throw new RequestException(FAIL_TO_REQUEST + url, e);
		}
	}

	public ResponseEntity sendHttpPostRequest(String url, String body, Map<String, String> headers) {
		try {
			return sendHttpRequest(url, body, "POST", headers);
		} catch (Exception e) {
			throw new RequestException(FAIL_TO_REQUEST + url, e);
		}
	}

	/**
	 * Builds and executes the request but does not read the body; the caller converts the
	 * response.
	 */
	private HttpResponse getHttpResponse(String url, String body, String method,
			Map<String, String> headers) throws Exception {

		// Create http request builder
		RequestBuilder requestBuilder = RequestBuilder.create(method).setUri(url);

		// Set the request body if the body is not empty
		if (StringUtils.isNotEmpty(body)) {
			// A null or empty body sends no entity at all; otherwise the text is streamed as
			// UTF-8.
			requestBuilder.setEntity(EntityBuilder.create().setStream(IOUtils.toInputStream(body, "UTF-8")).build());
		}

		// Set headers if the headers are not empty
		if (headers != null && !headers.isEmpty()) {
			// setHeader replaces earlier values of the same name, so a caller's Authorization
			// header is overwritten when Basic auth applies below.
			headers.entrySet().forEach(e -> requestBuilder.setHeader(e.getKey(), e.getValue()));
		}

		// One builder collects all timeouts so later settings keep earlier ones
		RequestConfig.Builder configBuilder = RequestConfig.custom();
		// If no timeout is positive, no config is set. For example socket 5000, connect 0 and
		// request 2000 yield a config with socket and request timeouts only.
		if (getSocketTimeOut() > 0) {
			requestBuilder.setConfig(configBuilder.setSocketTimeout(getSocketTimeOut()).build());
		}
		if (getConnectionTimeOut() > 0) {
			requestBuilder.setConfig(configBuilder.setConnectTimeout(getConnectionTimeOut()).build());
		}
		if (getConnectionRequestTimeOut() > 0) {
			requestBuilder.setConfig(
					configBuilder.setConnectionRequestTimeout(getConnectionRequestTimeOut()).build());
		}

		HttpResponse httpResponse;
		// A non-empty token wins over credentials and is added as a request parameter rather than
		// a header.
		if (StringUtils.isNotEmpty(accessToken)) {
			requestBuilder.addParameter("access_token", accessToken);
			httpResponse = getTrustAllClient().execute(requestBuilder.build());
		} else if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
			requestBuilder.setHeader("Authorization", "Basic " + encodeBasicAuth(userName, password));
			httpResponse = getTrustAllClient().execute(requestBuilder.build());
		} else {// use certificate
			httpResponse = getCertClient().execute(requestBuilder.build());
		}

		return httpResponse;
	}
	
	public ResponseEntity sendHttpRequest(String url, String body, String method,
			Map<String, String> headers) throws Exception {
		HttpResponse httpResponse = getHttpResponse(url, body, method, headers);

		// Convert the HTTP response to entity
		return convertRespoinseEntityToString(httpResponse);
	}
	
	public ResponseEntity sendHttpRequestReturnBytes(String url, String body, String method,
			Map<String, String> headers) throws Exception {
		HttpResponse httpResponse = getHttpResponse(url, body, method, headers);
		// Convert the HTTP response to entity
		return convertRespoinseEntityToBytes(httpResponse);
	}

	/**
	 * Builds the XML payload, posts it with the shared XML headers, rejects status 400 or above,
	 * then parses the reply body into a map.
	 */
	protected Map<String, String> sendWPCLRequest(String url, String uID, Map<String, String> params) {
		String requestPayload = ApiUtil.getDeviceRequestPayload(uID, params);
		ResponseEntity entity = this.sendHttpPostRequest(url, requestPayload, wpclHeaderMap);
		validateResponse(entity);
		return ApiUtil.parseWPCLResponse(entity.getBody());
	}
	
	protected void validateResponse(ResponseEntity entity) {
		// Only 400 and above fail; redirects and other statuses below that are returned unchanged.
		if (entity.getStatusCode() >= 400) {
			throw new RequestException("fail to send the request. response status code: "
					+ entity.getStatusCode() + ", the response body is " + entity.getBody());
		}
	}

	/**
	 * Decodes a base64 image string, skipping any prefix up to the first comma.
	 */
	public byte[] decodeImageContent(String imageStr) {
		if (StringUtils.isEmpty(imageStr))
			return null;

		// Without a comma indexOf gives -1, so the whole string is decoded;
		// "data:image/png;base64,AAAA" decodes just "AAAA".
		String base64img = imageStr.substring(imageStr.indexOf(',') + 1);
		try {
			byte[] imageContent = Base64.getDecoder().decode(base64img);
			for (int i = 0; i < imageContent.length; ++i) {
				if (imageContent[i] < 0) {
					imageContent[i] += 256;
				}
			}
			return imageContent;
		} catch (Exception e) {
			// Malformed base64 from the decoder ends up here and is rethrown as RequestException.
			throw new RequestException("failed to decode base64 image content " + e);
		}
	}

	private ResponseEntity convertResponseEntity(HttpResponse httpResponse) throws Exception {
		ResponseEntity responseEntity = new ResponseEntity();

		// Set the HTTP status code
		responseEntity.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		// Set the HTTP headers
		Map<String, String> headerMap = new HashMap<>();
		Header[] headers = httpResponse.getAllHeaders();
		if (headers != null && headers.length > 0) {
			for (Header header : headers) {
				// A header that appears more than once keeps only its last value in the map.
				headerMap.put(header.getName(), header.getValue());
			}
		}
		responseEntity.setResponseHeaders(headerMap);
		return responseEntity;
	}
	
	private ResponseEntity convertRespoinseEntityToString(HttpResponse httpResponse) throws Exception {
		ResponseEntity responseEntity = convertResponseEntity(httpResponse);
		// Set the body
		responseEntity.setBody(httpResponse.getEntity() == null ? null : EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
		return responseEntity;
	}
	
	private ResponseEntity convertRespoinseEntityToBytes(HttpResponse httpResponse) throws Exception {
		ResponseEntity responseEntity = convertResponseEntity(httpResponse);
		responseEntity.setBytes(EntityUtils.toByteArray(httpResponse.getEntity()));
		return responseEntity;
	}

	private HttpClient getTrustAllClient()
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		if (trustAllClient == null) {
			// The strategy returns false for every chain, so trust is left to the default trust
			// managers and the default hostname verifier.
			SSLContext sslcontext = SSLContexts.custom().loadTrustMaterial(null, new TrustStrategy() {
				// defer to the default trust managers
				@Override
				public boolean isTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
					return false;
				}
			}).build();
			SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslcontext,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			trustAllClient = HttpClients.custom().setSSLSocketFactory(sslConnectionFactory).build();
		}
		return trustAllClient;
	}

	private HttpClient getCertClient() throws KeyManagementException, UnrecoverableKeyException, 
			NoSuchAlgorithmException, KeyStoreException, CertificateException, FileNotFoundException, IOException, Exception {
		if (certClient == null) {
			// Presents the client key from the key store and checks the server only against the
			// trust store, with no extra strategy.
			SSLContext sslContext = SSLContexts.custom()
					.loadKeyMaterial(SSLUtil.getKeyStore(SSLUtil.KEYSTORE_FILE), SSLUtil.getStorePassword().toCharArray())
					// Trust own CA
					.loadTrustMaterial(SSLUtil.getKeyStore(SSLUtil.TRUSTSTORE_FILE), (TrustStrategy) null).build();
			SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			certClient = HttpClients.custom().setSSLSocketFactory(sslConnectionFactory).build();
		}
		return certClient;
	}

	private String encodeBasicAuth(String userName, String password) {
		// Example: "user" and "pass" join as "user:pass" and encode to "dXNlcjpwYXNz"; getBytes
		// uses the platform charset.
		return Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
	}
}

/*
 * Acts as the HTTP client for the security layer: it checks an access token against a configured
 * validation endpoint, fetches a user record from a users web service, sends logout GETs to other
 * components and posts cookie JSON to another instance. Each outbound call goes through one of
 * three connection builders (makeRequest, makeUsersRequest, postRequest), and each builder applies
 * the same 15-second connect and read timeouts. Response bodies are read with readRequestResponse.
 * Most failures are logged and returned as null, an empty string or -1 rather than thrown.
 * setValidateUrl must be called before validateToken, because the validation URL is built from
 * that field.
 */
package com.ericsson.neptune.security.authprovider;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.User;
import com.ericsson.neptune.security.util.SSLUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuthProviderClient {
	/**
	 * The value is in milliseconds, so 15000 is 15 seconds. All three connection builders apply it
	 * to both the connect timeout and the read timeout.
	 */
	private static int CONNECTION_TIMEOUT = 15000;
	/**
	 * buildValidateUrl appends "?access_token=" straight after this value, so it is expected to
	 * end at the path and carry no query string.
	 */
	private String validateUrl;
	private Logger logger = Logger.getLogger(AuthProviderClient.class);
	
	public AuthProviderClient() { 
	}
	
	public void setValidateUrl(String validateUrl) {
		this.validateUrl = validateUrl;
	}
	
	/**
	 * A blank token or a null request throws IllegalArgumentException before any network call.
	 * Otherwise the caller's cookies are forwarded to the validation endpoint, and a 200 response
	 * with a non-empty body is handed to TokenInfo.parse. Any other status, an empty body, a
	 * timeout or any other exception gives null.
	 */
	public TokenInfo validateToken(String token, HttpServletRequest originalRequest) { 
		logger.debug("Validating token with provider");
		if (token == null || token.trim().isEmpty() || originalRequest == null) { 
			throw new IllegalArgumentException("Token and original request are required");
		}
		try { 
			URL url = buildValidateUrl(token);
			HttpURLConnection conn = this.makeRequest(url, originalRequest.getCookies());
			// HttpURLConnection.getInputStream throws for error statuses, and readRequestResponse
			// turns that into "". An error response therefore reaches the status check below with
			// an empty body instead of landing in the catch blocks.
			String validationResponse = readRequestResponse(conn);
			logger.debug("Response: " + validationResponse);
			if (conn.getResponseCode() != 200 || validationResponse.isEmpty()) { 
				logger.warn("Got invalid response with status " + conn.getResponseCode() + " and response " + validationResponse);
				return null;
			}
			return TokenInfo.parse(validationResponse);
		}
		catch (SocketTimeoutException e) { 
			logger.error("Connection timed out. ", e);
		}
		catch (Exception e) { 
			logger.error("Could not validate token with Provider. ", e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * setup ssl and call users web service
	 * @return the first user returned by the web service, or null
	 */
	public User getUser(String usersWebServiceUrl, HttpServletRequest request, NeptunePrincipal principal) throws MalformedURLException{

		// All incoming request headers are copied so that they are forwarded unchanged to the
		// users service.
		HashMap<String, String> headers = getRequestHeaders(request);
		
		//we shall include authorization headers if ssl fingerprint is not present
		boolean isSSL = false;
		// When SSLUtil finds a fingerprint, isSSL makes makeUsersRequest use SSLUtil's socket
		// factory and no Authorization header is added. Otherwise an existing Authorization
		// header, matched in any case, is kept; if there is none, the principal's token is sent as
		// a bearer token, so token "abc" gives "Bearer abc".
		if(SSLUtil.hasSSLFingerPrint(request)){
			isSSL = true;
		}else{
			//check if it has authorization header
			if(!authorizationHeaderIsPresent(headers)){
				//use the principal's token as bearer token
				if(principal!=null && principal.getToken() != null){
					headers.put("Authorization", "Bearer" + " " + principal.getToken());
				}
			}
		}
	
		try {
			HttpURLConnection conn = makeUsersRequest(usersWebServiceUrl, headers, isSSL);
			String validationResponse = readRequestResponse(conn);
			if (conn.getResponseCode() != 200 || validationResponse == null || validationResponse.isEmpty()) {
				 logger.error("Got invalid response from neptune with status " + conn.getResponseCode() + " and response " + validationResponse);
		         return null;
			}
			// The body must look like {"usersAndRoles":[...]}. Jackson fills a HashSet by default,
			// so when there are several users, the order in the body does not decide which one
			// iterator().next() returns.
			Set<User> users = parseUsers(validationResponse);
			if(users==null || users.size()==0) return null;
			return users.iterator().next();
		} catch (Exception e) {
			logger.error("Could get roles from neptune. ", e);
        	return null;
        }
	}
	
	/**
	 * setup ssl and call users web service without forwarding any request headers
	 * @return the first user returned by the web service, or null
	 */
	public User getSSLUser(String usersWebServiceUrl) throws MalformedURLException{

		// getSSLUser always uses the SSL socket factory and passes null headers, so Content-Type
		// is the only header that is set.
		boolean isSSL = true;
		try {
			HttpURLConnection conn = makeUsersRequest(usersWebServiceUrl, null, isSSL);
			String validationResponse = readRequestResponse(conn);
			if (conn.getResponseCode() != 200 || validationResponse == null || validationResponse.isEmpty()) {
				 logger.error("Got invalid response from neptune with status " + conn.getResponseCode() + " and response " + validationResponse);
		         return null;
			}
			Set<User> users = parseUsers(validationResponse);
			if(users==null || users.size()==0) return null;
			return users.iterator().next();
		} catch (Exception e) {
			logger.error("Could get roles from neptune. ", e);
        	return null;
        }
	}

	/**
	 * The declared Jackson exceptions are all caught inside this method, so a body that is not
	 * JSON of this shape gives null.
	 */
	private Set<User> parseUsers(String validationResponse) throws IOException,
				JsonParseException, JsonMappingException {

        try {
             ObjectMapper mapper = new ObjectMapper();
             TypeReference<HashMap<String, Set<User>>> jsonUsersNRoles = new TypeReference<HashMap<String, Set<User>>>() {};
             HashMap<String, Set<User>> userrolemap = mapper.readValue(validationResponse.getBytes(),jsonUsersNRoles);
             // A body without the "usersAndRoles" key also gives null, and both callers treat that
             // null as "no user".
             Set<User> set = userrolemap.get("usersAndRoles");
             return set;
         } catch (Exception e) {
        	 logger.error("Got invalid response: " + validationResponse);
        	 return null;
         }
	}

	/**
	 * HashMap keys are case-sensitive, while header names can arrive in any case, so the key set
	 * is scanned with equalsIgnoreCase.
	 */
	private boolean authorizationHeaderIsPresent(HashMap<String, String> headers) {
		Set<String> keys = headers.keySet();
		for(String headerName:keys){
			if(headerName.equalsIgnoreCase("Authorization")) return true;
		}
		return false;
	}

	/**
	 * The servlet API lets getHeaderNames return null, which yields an empty map here. For a
	 * repeated header, getHeader returns only the first value, so only that value is forwarded.
	 */
	private HashMap<String, String> getRequestHeaders(HttpServletRequest request) {
		Enumeration<String> headerNames = request.getHeaderNames();
		HashMap<String, String> headers = new HashMap<String, String>();
		if(headerNames==null) return headers;
		while(headerNames.hasMoreElements()){
			String headerName = headerNames.nextElement();
			String headerValue = request.getHeader(headerName);			
			headers.put(headerName, headerValue);
		}
		return headers;
	}

	/**
	 * addRequestProperty appends rather than replaces, so each cookie goes out as its own "Cookie:
	 * name=value" entry. connect() sends the request; the caller then reads the status and body
	 * from the returned connection.
	 */
	private HttpURLConnection makeRequest(URL url, Cookie[] originalRequestCookies) throws IOException, ProtocolException { 
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Content-Type", "application/text");
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(CONNECTION_TIMEOUT);
		if(originalRequestCookies!=null){
			for(Cookie cookie : originalRequestCookies){
				conn.addRequestProperty("Cookie", cookie.getName()+"="+cookie.getValue());
			}
		}
		conn.connect();
		return conn;
	}
	
	private URL buildValidateUrl(String token) throws MalformedURLException {
		StringBuilder result = new StringBuilder();
		result.append(this.validateUrl);
		result.append("?access_token=");
		result.append(token);
		String resultStr = result.toString();
		// Only the base URL is logged, so the token itself is kept out of the debug log.
		logger.debug("Provider url: " + this.validateUrl);
		return new URL(resultStr);
	}
	
	private void disableSSLValidation() { 
		/* Create a trust manager that does not validate certificate chains */
        try {
        	TrustManager[] trustAllCerts = new TrustManager[] { new TolerantTrustManager() };
        
        	/* Install the all-trusting trust manager */
	        SSLContext sc;
			sc = SSLContext.getInstance("SSL");
	        sc.init(null, trustAllCerts, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
	        
	        /* Create all-trusting host name verifier */
	        HostnameVerifier allHostsValid = new HostnameVerifier() {
	        	public boolean verify(String hostname, SSLSession session) {
	        		return true;
	        	} 
			};
			/* Install the all-trusting host verifier */
	        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
		} catch (NoSuchAlgorithmException e) {
			logger.error("Could nog disable SSL validation", e);
		} catch (KeyManagementException e) {
			logger.error("Could nog disable SSL validation", e);
		}
    }

	static class TolerantTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			// do nothing
			
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
			// do nothing
			
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
		
	}
	
	/**
	 * readLine strips line terminators and the lines are concatenated, so a body of "a\nb" comes
	 * back as "ab". An IOException gives "". The reader is closed in finally, and errors from
	 * close are ignored. Bytes are decoded with the platform default charset.
	 */
	public String readRequestResponse(HttpURLConnection conn) {
		BufferedReader reader = null;
		try {
			StringBuilder buff = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}
			return buff.toString();
		} catch (IOException e) {
			logger.warn("Could not parse validation response", e);
		}
		finally {
			if (reader != null) { 
				try {reader.close(); } 
				catch (Exception e) {}
			}
		}
		return "";
	}
	
	/**
	 * The socket factory is replaced only when isSSL is true and the URL is https; for plain http,
	 * isSSL has no effect. Forwarded headers are set after Content-Type with setRequestProperty,
	 * which overwrites, so a forwarded Content-Type replaces application/json.
	 */
	public HttpURLConnection makeUsersRequest(String usersWebServiceUrl, HashMap<String, String> headers, boolean isSSL) throws IOException, ProtocolException, Exception {
		
		URL url = new URL(usersWebServiceUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
		
		if ( isSSL) {
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection)conn).setSSLSocketFactory( SSLUtil.getInstance().getSslSocketFactory());
			}
		}
		conn.setDoOutput(true);
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(CONNECTION_TIMEOUT);
		conn.setRequestProperty("Content-Type", "application/json");
		//headers
		if(headers!=null){
			Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> header = iterator.next();
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		conn.connect();
		
		return conn;
	}

	/**
	 * Returns the first parameter name, not a value. postRequest URL-encodes the whole payload, so
	 * the encoded body contains no raw '=' or '&' and the container parses all of it into a single
	 * parameter name, which is the decoded JSON. A request with no parameters makes itr.next()
	 * throw NoSuchElementException, which is caught here and gives "".
	 */
	public String readRequest(HttpServletRequest request) {
		try {
		    Map<String, String[]> dataMap = request.getParameterMap();
		    if(dataMap == null){
		    	return "";
		    }
		    Iterator<String> itr = dataMap.keySet().iterator();
		    String data = itr.next();
		    return data;
		} catch (Exception e) {
			logger.warn("Could not parse response", e);
		}
		return "";
	}

	/**
	 * This method is called by the Single Signout flow to send a logout request
	 * to a component.  The same 'makeRequest' [with GET] is used to send the
	 * logout request.
	 * 
	 * @return the response code, or -1 on failure
	 */
	public int logoutUser(String logoutUrl, Cookie[] cookies) {
		try { 
			URL url = new URL(logoutUrl);
			HttpURLConnection conn = makeRequest(url, cookies);
			// getResponseCode waits for the response and returns any HTTP status, including 4xx
			// and 5xx, as it is. Only an exception leads to -1.
			return conn.getResponseCode();
		}
		catch (SocketTimeoutException e) { 
			logger.error("Connection timed out. ", e);
		}
		catch (Exception e) { 
			logger.error("Could not complete request to remote component. ", e);
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * This method is called to send the component cookies information 
	 * to Neptune.
	 * 
	 * @return the response code, or -1 on failure
	 */
	public int sendPostRequest(String destination, String postData, Cookie[] cookies) {
		try { 
			URL url = new URL(destination);
			HttpURLConnection conn = this.postRequest(url, postData, cookies);
			// As in logoutUser, any HTTP status is returned unchanged, and -1 means the URL was
			// malformed or the request failed.
			return conn.getResponseCode();
		}
		catch (Exception e) { 
			logger.error("Failed to post data", e);
		}
		return -1;
	}
	
	/**
	 * Posts the data form-encoded, passing the given cookies along
	 */
	private HttpURLConnection postRequest(URL url, String postData, Cookie[] originalRequestCookies) throws IOException { 
		// The entire payload is encoded as one token, for example {"a":1} becomes
		// %7B%22a%22%3A1%7D. This is what lets readRequest recover the payload as a single
		// parameter name.
		postData = URLEncoder.encode(postData, "UTF-8");
		byte[] data = postData.getBytes();

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(CONNECTION_TIMEOUT);
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		// After URL encoding every character is ASCII, so the byte count from getBytes equals the
		// number of bytes writeBytes sends, which writes the low byte of each char.
		conn.setRequestProperty("Content-Length", Integer.toString(data.length));
		conn.setUseCaches( false );

		if(originalRequestCookies!=null){
			for(Cookie cookie : originalRequestCookies){
				conn.addRequestProperty("Cookie", cookie.getName()+"="+cookie.getValue());
			}
		}

		// Opening the output stream and writing the body sends the request; the caller's
		// getResponseCode then reads the reply.
		DataOutputStream wr = new DataOutputStream( conn.getOutputStream());
		wr.writeBytes (postData);
		wr.flush ();
		wr.close ();
		
		return conn;
	}
}

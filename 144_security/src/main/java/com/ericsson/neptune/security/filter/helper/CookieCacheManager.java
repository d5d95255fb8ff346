/*
 * Keeps a per-token record of the cookies that each component issued, so that single sign-out can
 * log a user out of every component. A non-hub instance (isNeptune false) posts its request
 * cookies, keyed by the principal's token, to the hub's /portal/storecookies from a background
 * thread. The hub's storeCookieinCache parses that post and files the cookies under the token and
 * then under a component name taken from the cookie paths. At logout, sendLogoutRequest removes
 * the token's entry, fetches the registered components over REST and starts one thread per
 * component, each of which sends a logout GET with that component's stored cookies. Every
 * constructed instance registers itself in a static map under its componentName.
 */
package com.ericsson.neptune.security.filter.helper;

import com.ericsson.neptune.security.ComponentCookie;
import com.ericsson.neptune.security.ComponentPOJO;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.util.RestHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class CookieCacheManager {

	/**
	 * This path is appended to the hub host to build the post target, and it is also matched with
	 * contains() against incoming request URIs.
	 */
	private static final String REMOTE_COMPONENT_TO_NEPTUNE = "/portal/storecookies";

	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
	
	private Logger logger = Logger.getLogger(CookieCacheManager.class);
	/**
	 * Maps a token to a map from component name to cookies. The get-then-put sequences on this
	 * field run under synchronized(cookiesCache), because ConcurrentHashMap does not make such
	 * sequences atomic.
	 */
	private ConcurrentHashMap<String,Map<String,Cookie[]>> cookiesCache;
	private AuthProviderClient providerClient;
	private String neptuneBaseUrl;
	private boolean isNeptune;
	private String componentName;
	
	/**
	 * Each constructor stores its instance here, so building a second manager with the same
	 * componentName replaces the first.
	 */
	private static Map<String,CookieCacheManager> cache = new HashMap<String,CookieCacheManager>();
	
	private CookieCacheManager instance = null;
	
	public static CookieCacheManager getInstance(String componentName){
		return cache.get(componentName);
	}
	
	public CookieCacheManager getInstance(){
		return instance;
	}
	
	public CookieCacheManager(
			AuthProviderClient providerClient, 
			boolean isNeptune, 
			String neptune_sso_webservice_url, 
			String componentName){
		
		this.providerClient = providerClient;
		this.cookiesCache = new ConcurrentHashMap<String,Map<String,Cookie[]>>();
		this.isNeptune = isNeptune;
		// The post target is derived once, at construction; see getNeptuneBaseURL.
		this.neptuneBaseUrl = getNeptuneBaseURL(neptune_sso_webservice_url);
		this.componentName = componentName;
		instance = this;
		cache.put(componentName, this);
	}
	
	/**
	 * The lookbehind matches every character that has at least six characters before it, so
	 * "abcdefghij" becomes "abcdef....". A value of six characters or fewer is unchanged.
	 */
	private String getTokenForLogging(String token) {
		return token.replaceAll("(?<=.{6}).", ".");
	}
	
	/**
	 * Handles the store cookie API call.
	 * 
	 * Only a Neptune instance (isNeptune==true) stores the received cookies
	 * in the cache.
	 * 
	 * @return true if the request was a store cookie call
	 */
	public boolean storeCookieinCache(HttpServletRequest request) {
		// This is a substring match, so a URI with a prefix or trailing segments still counts as a
		// store call.
		boolean isStoreCookieCall = request.getRequestURI().contains(REMOTE_COMPONENT_TO_NEPTUNE);
		if (!isStoreCookieCall) {
			return isStoreCookieCall;
		}
		
		logger.debug("Detected a storeCookieInCache call");

		// The method still returns true here, so its result only tells whether the URI matched,
		// not whether anything was stored.
		if (!this.isNeptune) {
			logger.error("Only a Neptune instance should be coming in this method call. Contact your technical support team.");
			return isStoreCookieCall;
		}
		
		String cookiesJson = "";
		try {			
			// getSession(false) does not create a session, so a request without one stores
			// nothing.
			HttpSession session = request.getSession(false);
			if (session == null) { 
				logger.error("Invalid request state - session is null or neptune principal is null in session");
				return isStoreCookieCall;
			}
			
			// readRequest returns the first parameter name, which is the JSON posted by
			// sendCookieJsonToNeptune.
			cookiesJson = this.providerClient.readRequest(request);
		         ObjectMapper mapper = new ObjectMapper();
		         //convert json string to object
		         //Using the TypeReference, Jackson will deserialize the JSON into an instance of HashMap<String, ComponentCookie[]>
		         TypeReference<HashMap<String,ComponentCookie[]>> jsonCookies = new TypeReference<HashMap<String,ComponentCookie[]>>() {};
		         HashMap<String,ComponentCookie[]> cookiesMap = mapper.readValue(cookiesJson.getBytes(),jsonCookies);
		         // Only the first key is used, and the sender puts exactly one token in each body.
		         // An empty map makes next() throw, which the outer catch logs.
		         String token = cookiesMap.keySet().iterator().next();

		         ComponentCookie compCookies[] = cookiesMap.get(token);
		         StringBuilder cookiesLogStr = new StringBuilder();
		         
		         if(compCookies!=null){
		        	 
		        	 Cookie[] cookies = new Cookie[compCookies.length];
		        	 String compName = "";
		        	 for(int idx=0;idx<compCookies.length;idx++){
		        		 ComponentCookie cc = compCookies[idx];
		        		 // The component name comes from the first cookie whose path is longer
		        		 // than "/". For example, path "/app/" gives "app/", which is trimmed to
		        		 // "app" below. Cookies without a usable path leave the name as "".
		        		 if (compName.length() < 2 && cc.getPath() != null && cc.getPath().length() > 1) {
		        			 compName = cc.getPath().substring(1);
		        		 }
		        		 cookies[idx] = cc.getCookie();
		        		 // Form decoding turns '+' into a space, so whitespace is turned back into
		        		 // '+'; for example, "a b" becomes "a+b".
		        		 cookies[idx].setValue(cookies[idx].getValue().replaceAll("\\s", "+"));
		        		 cookiesLogStr.append("name=").append(cookies[idx].getName()).
		        						append(",value=").append(getTokenForLogging(cookies[idx].getValue())).
		        						append(",path=").append(cookies[idx].getPath()).
		        						append(",domain=").append(cookies[idx].getDomain()).
		        						append("; ");
		        	 }
		        	 synchronized (cookiesCache) {
		        		 Map<String, Cookie[]>  compCookieMap = cookiesCache.get(token);
		        		 if (compCookieMap == null) {
		        			 compCookieMap = new HashMap<String, Cookie[]>();
		        		 }
		        		 compName = (compName.endsWith("/")) ? compName.substring(0, compName.length()-1)  : compName;
		        		 // A second store for the same token and component replaces the earlier
		        		 // cookies for that pair.
		        		 compCookieMap.put(compName, cookies);
		        		 logger.debug("Storing cookies for token["+getTokenForLogging(token)+"], component["+compName+"], Cookies:["+cookiesLogStr.toString()+"]");
		        		 cookiesCache.put(token, compCookieMap);
		        	 }
		         }
		} catch (Exception e) {
			logger.error("Encountered trouble while storing cookies", e);
		}
		return isStoreCookieCall;
	}
	
	/**
	 * This method does nothing if this instance is Neptune.
	 * 
	 * Otherwise it extracts the cookies from the http request and sends them,
	 * keyed by the principal's token, to Neptune at /portal/storecookies.
	 */
	public void sendCookieJsonToNeptune(final HttpServletRequest request){
		if (this.isNeptune) {
			return;
		}

		HttpSession session = request.getSession(false);
	
		// Both a session and the principal attribute are required, because the principal's token
		// is the key the hub stores the cookies under.
		if (session == null || session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) == null) { 
			logger.error("Invalid request state - session is null or neptune principal is null in session");
			return;
		}

		final NeptunePrincipal principal = (NeptunePrincipal)session.getAttribute("neptune_sso_oauth2_principal");

		final Cookie[] cookies = request.getCookies();
		
		//Spot the thread to do the work
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				if(cookies ==null || cookies.length==0) {
					return;
				}
				
				// Cookies without a path get "/" plus componentName so that the hub can derive the
				// component name from the path. This step is skipped for a null name and for
				// "DEFAULT_NEPTUNE".
				if (componentName != null && !"DEFAULT_NEPTUNE".equals(componentName)) {
					for (Cookie cookie : cookies) {
						if (cookie.getPath() == null || cookie.getPath().length() < 1) {
							cookie.setPath("/"+componentName);
						}
					}
				}
				
			    Map<String, Cookie[]> cookiesMap = new HashMap<String, Cookie[]>();
			    // A single-entry map from token to cookies is exactly the shape that
			    // storeCookieinCache reads back.
			    cookiesMap.put(principal.getToken(), cookies);
			    String jsonPostData = "";
		        ObjectMapper mapper = new ObjectMapper(); 
		        try {
		            //convert cookies map to json string
		            jsonPostData = mapper.writeValueAsString(cookiesMap);
		        } catch (Exception e) {
		            logger.error("Failed to convert cookies to JSON", e);
		        }			
		        // The post is skipped when serialization failed and left the payload empty. The
		        // same cookies are also sent as Cookie headers.
		        if (jsonPostData.length() > 0 && providerClient.sendPostRequest(neptuneBaseUrl, jsonPostData, cookies) < 0) { 
					logger.error("Failed to send cookie info to Neptune, Single Signout will not work for this session.");
				}
			}
		});
		
		thread.start();
	}	

	/**
	 * Sends a logout request to all the components that have cookies stored
	 * for the given token.
	 *  
	 * The method will get a list of installed components via REST API call.  
	 * Then it will take the token and get hold of all the cookies that were stored with the 
	 * token and send logout requests to all the components.
	 */
	public void sendLogoutRequest(String token, HttpSession session){

		String tokenlog = getTokenForLogging(token);
		//update cache for consistency
		Map<String, Cookie[]> componentCookieMap;
		synchronized (cookiesCache) {
			// Removing the entry instead of reading it means a repeated logout for the same token
			// finds nothing and returns early.
			componentCookieMap = cookiesCache.remove(token);
		}
		logger.debug("Working on sending remote logout requests for token["+tokenlog+"]");
		
		if (componentCookieMap == null || componentCookieMap.size() == 0) {
			return;
		}
		
        //at this point we have a list of components and cookies info
        ComponentPOJO[] components = getAllComponents(session);
        logger.debug("For token["+tokenlog+"] found "+(components==null? 0 : components.length)+" components for remote logout");
        
        if (components != null && components.length != 0) {
            for (ComponentPOJO component: components) {
            	logger.debug("Token["+tokenlog+"] - processing remotelogout for component["+component.getName()+"]");
            	//get the cookies for this component [name]
            	Cookie[] cookies = componentCookieMap.remove(component.getName());
            	if (cookies == null || cookies.length == 0) {
            		continue;
            	}
            	
            	//Spot the thread to do the work
            	RemoteComponentLogoutHelper helper = new RemoteComponentLogoutHelper(component,cookies); 
            	Thread t = new Thread(helper);
            	t.start();
            }
            
            //At this point any component records that could not be found
            //we will spot a thread for those as well and log the result
            //componentCookieMap would have only those leftover components
            Iterator<String> itr = componentCookieMap.keySet().iterator();
            while(itr.hasNext()) {
            	String componentName = itr.next();
            	ComponentPOJO component = new ComponentPOJO();
            	component.setName(componentName);
            	component.setBaseURL("https://localhost:8443/");
            	component.setStatusId(1L);
            	Cookie[] cookies = componentCookieMap.get(componentName);
            	//Spot the thread to do the work
            	RemoteComponentLogoutHelper helper = new RemoteComponentLogoutHelper(component, cookies); 
            	Thread t = new Thread(helper);
            	t.start();
            }
            
            logger.info("Finished remote logout at all visited remote components");
        }else{
        	// The token's entry was already removed from the cache, so these cookies are dropped
        	// without any logout request being sent.
        	logger.warn("There are component related cookies in cache but no component records found. Check the component registration UI.");
        }
	}	

	/**
	 * Runs on its own thread and builds the component's logout URL from its base URL and name
	 * before calling logoutUser.
	 */
	private class RemoteComponentLogoutHelper implements Runnable{

		private ComponentPOJO component;
		private Cookie[] cookies;
		
		public RemoteComponentLogoutHelper(ComponentPOJO component, Cookie[] cookies) {
			this.component = component;
			this.cookies = cookies;
		}
		
		@Override
		public void run() {
			String urlStr = component.getBaseURL();
			
			try {
				URL url = new URL(urlStr);
				String authority = url.getAuthority();
				if (urlStr.endsWith(authority)) {
					urlStr += "/" + component.getName();
				}
				else if (urlStr.endsWith(authority + "/")) {
					urlStr += component.getName();
				}
			} catch (MalformedURLException e) {
				logger.warn("Component base URL for ["+component.getName()+"]does not appear to be a valid URL format, going to use configured base url["+component.getBaseURL()+"] as it is for reference.", e);
			}
			
			urlStr += "/logout?logoutsrc=logoutbutton";
			logger.info("Remote component["+component.getName()+"] logout url is: "+urlStr);
			// logoutUser returns -1 only on an exception, so any HTTP status, including an error
			// status, is logged as a success.
			int statusCode = providerClient.logoutUser(urlStr, cookies);
			if (statusCode < 0) {
				logger.error("Failed to perform logout at remote component "+component.getName());
			}else{
				logger.debug("Successfully logged out from "+component.getName());
			}
		}

	}

	/**
	 * Returns an empty array when there is no principal or the REST call fails. A missing
	 * REST_BASE_URL attribute becomes "", which leaves only the path "/cms/services/components".
	 */
	private ComponentPOJO[] getAllComponents(HttpSession session) {
		ComponentPOJO[] retVal = new ComponentPOJO[0];

		NeptunePrincipal principal = (NeptunePrincipal)session.getAttribute("neptune_sso_oauth2_principal");
		if (principal == null) { 
			return retVal;
		}
		String componentsJson = null;
		RestHelper rhelper = new RestHelper();
		try {
			//The REST base URL is taken from the session
			String url = (String) session.getAttribute("REST_BASE_URL");
			url = url == null ? "" : url;
			componentsJson = rhelper.sendRest(url+"/cms/services/components", principal.getToken());
		} catch (Exception e1) {
			logger.error("Failed to get list of components", e1);
			return retVal;
		}
		
		return getComponentsFromJson(componentsJson);
	}

	/**
	 * The JSON is expected as {"components":[...]}; a missing key gives null, and
	 * sendLogoutRequest handles null the same way as an empty array.
	 */
	private ComponentPOJO[] getComponentsFromJson(String componentsJson) {
		Map<String, ComponentPOJO[]> map = null;
        ObjectMapper mapper = new ObjectMapper();
        TypeFactory typeFactory = mapper.getTypeFactory();
        MapType mapType = typeFactory.constructMapType(HashMap.class, String.class, ComponentPOJO[].class);
        
        try {
			map = mapper.readValue(componentsJson, mapType);
			return map.get("components");
		} catch (Exception e1) {
			logger.error("Failed to unmarshall JSON", e1);
			return new ComponentPOJO[0];
		} 
	}
	

	/**
	 * This method accepts a URL in this format
	 * http://localhost:8181/neptunerest/authenticate?username=test&password=test1234
	 * and returns a url in this format
	 * http://localhost:8181/portal/storecookies
	 */
	private String getNeptuneBaseURL(String url) {
		String neptuneURL = "";
		if (url != null && !url.isEmpty()) {
			String[] parts = url.split("/");//[http:, , localhost:8181, neptunerest, authenticate...]
			neptuneURL = parts[0] + "//" + parts[2] + REMOTE_COMPONENT_TO_NEPTUNE;
		}
		return neptuneURL;
	}
	
}

package com.ericsson.neptune.security.filter.helper;

import com.ericsson.neptune.security.ComponentCookie;
import com.ericsson.neptune.security.ComponentPOJO;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.util.RestHelper;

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
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.MapType;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.TypeReference;

/**
 * Main class for cookie caching is defined here.<br/>
 * 1. stores cookie JSON sent by remote component in the Neptune<br/>
 * 2. this cached data is used to send logout requests from Neptune to remote components during single signout operation.<br/>
 * 3. components send cookie JSON to Neptune, which is then cached and used.<br/>
 * <br/>
 * Cookies are stored at a two level map:<br/>
 * First level is keyed by auth token, the components corresponding to that token is the data<br/>
 * The second level contains component name as the key, and cookies sent by the component on login as value<br/>
 *
 */
public class CookieCacheManager {

    private static final String REMOTE_COMPONENT_TO_NEPTUNE = "/portal/storecookies";
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";
    private Logger logger = Logger.getLogger(CookieCacheManager.class);

    private ConcurrentHashMap<String, Map<String, Cookie[]>> cookiesCache;
    private AuthProviderClient providerClient;
    private String neptuneBaseUrl;
    private boolean isNeptune;
    private String componentName;

    private static Map<String, CookieCacheManager> cache = new HashMap<String, CookieCacheManager>();

    private CookieCacheManager instance = null;

    public static CookieCacheManager getInstance(final String componentName) {
        return cache.get(componentName);
    }

    public CookieCacheManager getInstance() {
        return instance;
    }

    public CookieCacheManager(final AuthProviderClient providerClient, final boolean isNeptune,
            final String neptune_sso_webservice_url, final String componentName) {
        this.providerClient = providerClient;
        cookiesCache = new ConcurrentHashMap<String, Map<String, Cookie[]>>();
        this.isNeptune = isNeptune;
        neptuneBaseUrl = getNeptuneBaseURL(neptune_sso_webservice_url);
        this.componentName = componentName;
        instance = this;
        cache.put(componentName, this);
    }

    private String getTokenForLogging(final String token) {
        // replaces all letters after first 6 to '.'
        return token.replaceAll("(?<=.{6}).", ".");
    }

    /**
     * This will consume the request and cache cookies
     *
     * @param request
     * @return true, if this was a cookie storage request from remote component, false otherwise
     */
    public boolean storeCookieinCache(final HttpServletRequest request) {
        boolean isStoreCookieCall = request.getRequestURI().contains(REMOTE_COMPONENT_TO_NEPTUNE);
        if (!isStoreCookieCall) {
            return isStoreCookieCall;
        } else {
            logger.debug("Detected a storeCookieInCache call");
        }

        if (!isNeptune) { // only Neptune should get this call
            logger.error("Only a Neptune instance should be coming in this method call. Contact your technical support team.");
            return isStoreCookieCall;
        }

        String cookiesJson = "";
        try {
            final HttpSession session = request.getSession(false);
            if (session == null) {
                logger.error("Invalid request state - session is null or neptune principal is null in session");
                return isStoreCookieCall;
            }

            cookiesJson = providerClient.readRequest(request);
            final ObjectMapper mapper = new ObjectMapper();
            final TypeReference<HashMap<String, ComponentCookie[]>> jsonCookies = new TypeReference<HashMap<String, ComponentCookie[]>>() {
            }; //NOPMD
            final HashMap<String, ComponentCookie[]> cookiesMap = mapper
                    .readValue(cookiesJson.getBytes(), jsonCookies);

            final String token = cookiesMap.keySet().iterator().next();
            final ComponentCookie[] compCookies = cookiesMap.get(token);

            final StringBuilder cookiesLogStr = new StringBuilder();
            if (compCookies != null) {
                final Cookie[] cookies = new Cookie[compCookies.length];
                String compName = "";
                for (int idx = 0; idx < compCookies.length; idx++) {
                    final ComponentCookie cc = compCookies[idx];
                    if ((compName.length() < 2) && (cc.getPath() != null) && (cc.getPath().length() > 1)) {
                        compName = cc.getPath().substring(1); // the path data will look like this: '/cms'
                    }
                    cookies[idx] = cc.getCookie();
                    cookies[idx].setValue(cookies[idx].getValue().replaceAll("\\s", "+"));
                    cookiesLogStr.append("name=").append(cookies[idx].getName()).append(",value=")
                            .append(getTokenForLogging(cookies[idx].getValue())).append(",path=")
                            .append(cookies[idx].getPath()).append(",domain=").append(cookies[idx].getDomain())
                            .append("; ");
                }

                Map<String, Cookie[]> compCookieMap = new ConcurrentHashMap<String, Cookie[]>();
                final Map<String, Cookie[]> existingCookieMap = cookiesCache.putIfAbsent(token, compCookieMap);
                if (existingCookieMap != null) {
                    compCookieMap = existingCookieMap;
                }
                // clean up the component name suffix slash
                compName = compName.endsWith("/") ? compName.substring(0, compName.length() - 1) : compName;
                compCookieMap.put(compName, cookies);

                logger.debug("Storing cookies for token[" + getTokenForLogging(token) + "], component[" + compName
                        + "], Cookies:[" + cookiesLogStr.toString() + "]");

                cookiesCache.putIfAbsent(token, compCookieMap);
            }
        } catch (final Exception e) {
            logger.error("Encountered trouble while storing cookies", e);
        }
        return isStoreCookieCall;
    }

    /**
     * Method from base component, will take cookie data and send to Neptune in a POST call
     *
     * @param request
     */
    public void sendCookieJsonToNeptune(final HttpServletRequest request) {
        if (isNeptune) {
            return; // this method is supposed to get called from other non-neptune components
        }

        final HttpSession session = request.getSession(false);
        if ((session == null) || (session.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) == null)) {
            logger.error("Invalid request state - session is null or neptune principal is null in session");
            return;
        }

        final NeptunePrincipal principal = (NeptunePrincipal) session
                .getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

        final Cookie[] cookies = request.getCookies();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if ((cookies == null) || (cookies.length == 0)) {
                    return;
                }

                if ((componentName != null) && !"DEFAULT_NEPTUNE".equals(componentName)) {
                    for (final Cookie cookie : cookies) {
                        if ((cookie.getPath() == null) || (cookie.getPath().length() < 1)) {
                            cookie.setPath("/" + componentName);
                        }
                    }
                }

                // token info => component info
                final Map<String, Cookie[]> cookiesMap = new HashMap<String, Cookie[]>();
                cookiesMap.put(principal.getToken(), cookies);

                String jsonPostData = "";
                final ObjectMapper mapper = new ObjectMapper();
                try {
                    jsonPostData = mapper.writeValueAsString(cookiesMap);
                } catch (final Exception e) {
                    logger.error("Failed to convert cookies to JSON", e);
                }
                if (jsonPostData.length() > 0) { // send only if data is not empty
                    // Neptune caches the posted cookies for single signout
                    final int status = providerClient.sendPostRequest(neptuneBaseUrl, jsonPostData, cookies);
                    if (status < 0) {
                        logger.error("Failed to send cookie info to Neptune, Single Signout will not work for this session.");
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Forwards logout petition to all eligible components
     *
     * @param token
     */
    public void sendLogoutRequest(final String token, final HttpSession session) {
        final String tokenlog = getTokenForLogging(token);
        final Map<String, Cookie[]> componentCookieMap = cookiesCache.remove(token);
        logger.debug("Working on sending remote logout requests for token[" + tokenlog + "]");
        if ((componentCookieMap == null) || (componentCookieMap.size() == 0)) {
            return;
        }

        // prepare the logout url string, remove the component cookies entries as they are processed
        final ComponentPOJO[] components = getAllComponents(session);
        logger.debug("For token[" + tokenlog + "] found " + ((components == null) ? 0 : components.length)
                + " components for remote logout");
        if ((components == null) || (components.length == 0)) {
            logger.warn("There are component related cookies in cache but no component records found. Check the component registration UI.");
            return;
        }

        for (final ComponentPOJO component : components) {
            logger.debug("Token[" + tokenlog + "] - processing remotelogout for component[" + component.getName() + "]");
            final Cookie[] cookies = componentCookieMap.remove(component.getName()); // for matching cookies, remove them
            if ((cookies == null) || (cookies.length == 0)) {
                continue; // we skip the components which did not have any cookies
            }

            // Now we have a component for which we have cookie info to send - fire and forget
            final RemoteComponentLogoutHelper helper = new RemoteComponentLogoutHelper(component, cookies);
            final Thread t = new Thread(helper);
            t.start();
        }

        // what remains at this point were not found in component configuration
        final Iterator<String> itr = componentCookieMap.keySet().iterator();
        while (itr.hasNext()) {
            final String componentName = itr.next();

            final ComponentPOJO component = new ComponentPOJO();
            component.setName(componentName);
            component.setBaseURL("https://localhost:8443/"); // placeholder base URL for unregistered components
            component.setStatusId(1L);

            final Cookie[] cookies = componentCookieMap.get(componentName);
            // cookies of those components which were in cache but were no longer in component master data
            // here we do a logout for the components anyway
            final RemoteComponentLogoutHelper helper = new RemoteComponentLogoutHelper(component, cookies);
            final Thread t = new Thread(helper);
            t.start();
        }

        logger.info("Finished remote logout at all visited remote components");
    }

    private class RemoteComponentLogoutHelper implements Runnable {

        private ComponentPOJO component;
        private Cookie[] cookies;

        public RemoteComponentLogoutHelper(final ComponentPOJO component, final Cookie[] cookies) {
            this.component = component;
            this.cookies = cookies;
        }

        @Override
        public void run() {
            String urlStr = component.getBaseURL();
            try {
                final URL url = new URL(urlStr);
                final String authority = url.getAuthority();
                if ((urlStr.endsWith(authority))) {
                    urlStr += "/" + component.getName();
                } else if (urlStr.endsWith(authority + "/")) {
                    urlStr += component.getName();
                }
            } catch (final MalformedURLException e) {
                logger.warn(
                        "Component base URL for [" + component.getName()
                                + "]does not appear to be a valid URL format, going to use configured base url["
                                + component.getBaseURL() + "] as it is for reference.", e);
            }

            urlStr += "/logout?logoutsrc=logoutbutton";
            logger.info("Remote component[" + component.getName() + "] logout url is: " + urlStr);
            final int statusCode = providerClient.logoutUser(urlStr, cookies);
            if (statusCode < 0) {
                logger.error("Failed to perform logout at remote component " + component.getName());
            } else {
                logger.debug("Successfully logged out from " + component.getName());
            }
        }

    }

    /*
     * Fetches the registered components from the components webservice using the principal's token.
     */
    private ComponentPOJO[] getAllComponents(final HttpSession session) {
        ComponentPOJO[] retVal = new ComponentPOJO[0];
        final NeptunePrincipal principal = (NeptunePrincipal) session
                .getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
        if (principal == null) {
            return retVal;
        }

        String componentsJson = null;
        final RestHelper rhelper = new RestHelper();
        try {
            String url = (String) session.getAttribute("REST_BASE_URL");
            url = url == null ? "" : url;
            componentsJson = rhelper.sendRest(url + "/cms/services/components", principal.getToken());
        } catch (final Exception e1) {
            logger.error("Failed to get list of components", e1);
            return retVal;
        }

        return getComponentsFromJson(componentsJson);
    }

    /*
     * Unmarshalls JSON into collection of components
     */
    @SuppressWarnings("unchecked")
    private ComponentPOJO[] getComponentsFromJson(final String componentsJson) {
        Map<String, ComponentPOJO[]> map = null;

        final ObjectMapper mapper = new ObjectMapper();
        final TypeFactory typeFactory = mapper.getTypeFactory();
        final MapType mapType = typeFactory.constructMapType(HashMap.class, String.class, ComponentPOJO[].class);

        try {
            map = mapper.readValue(componentsJson, mapType);
            return map.get("components");
        } catch (final Exception e1) {
            logger.error("Failed to unmarshall JSON", e1);
            return new ComponentPOJO[0];
        }

    }

    /*
     * Modifies given URL of neptune and attaches relative end point to it to build a proper end point url
     */
    private String getNeptuneBaseURL(final String url) {
        String neptuneURL = "";
        if ((url != null) && !url.isEmpty()) {
            final String[] parts = url.split("/");
            // parts[0] is the scheme ("https:"), parts[1] is empty, parts[2] is host:port
            neptuneURL = parts[0] + "//" + parts[2] + REMOTE_COMPONENT_TO_NEPTUNE;
        }
        return neptuneURL;
    }
}

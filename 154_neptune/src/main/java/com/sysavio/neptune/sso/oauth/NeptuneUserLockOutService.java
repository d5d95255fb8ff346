package com.sysavio.neptune.sso.oauth;

import com.sysavio.neptune.sso.service.SettingsService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This Service is used to check whether the provider is locked or not, And
 * set/Get invalid attempts count.
 */
public class NeptuneUserLockOutService {

    private static Logger logger = Logger.getLogger(NeptuneUserLockOutService.class); 
    /**
     * Failed-attempt counts are keyed by the submitted username and kept in memory only. They
     * reset when the application restarts.
     */
    private ConcurrentHashMap<String, AtomicInteger> providerConcurrentHashMap = 
            new ConcurrentHashMap<String, AtomicInteger>();

    public static final String SPRING_SECURITY_FORM_USERNAME_KEY = "j_username";
    private final  String usernameParam = SPRING_SECURITY_FORM_USERNAME_KEY;
    public static final String USER_NAME = "USER_NAME";
    private final String USER_BASE_URL = System.getProperty("cms.users.service.url", "https://localhost:8443/cms/services/users/");
    private static final String ACTIVE_TRUE = "\"active\":true";
    private static final String ACTIVE_FALSE = "\"active\":false";
    private HttpClient httpClient;

    private SettingsService settingsService;
    
    /**
     * Invalid Attempts are key-value pairs kept per user. The Key is the
     * username used for the login attempt. This function updates the invalid
     * attempts upon the failure of a login attempt, unless the user is
     * already inactive.
     * 
     * @param request
     *            handles the request.
     */
    public void setProviderInvalidAttempts(HttpServletRequest request) {
        // The username may be null when the parameter is missing. The lookup then requests the
        // path "null", and a null key makes the ConcurrentHashMap put throw.
        final String providerTemp = request.getParameter(usernameParam);

        GetMethod get = new GetMethod(userUrl(providerTemp));
        String userResponse = sendHttpMethod(get);

        // When the user service is unreachable or does not return 200, the response is null and
        // the failure is still counted.
        if (userResponse != null && userResponse.contains(ACTIVE_FALSE)) {
            // User is already locked, nothing to do
            return;
        }

        AtomicInteger totalAttempts = providerConcurrentHashMap.get(providerTemp);
        if (totalAttempts ==null) {
           // first failed attempt
            AtomicInteger created = new AtomicInteger();
            totalAttempts = providerConcurrentHashMap.putIfAbsent(providerTemp, created);
            if (totalAttempts == null) {
                totalAttempts = created;
            }
        }      
        // putIfAbsent makes concurrent first failures share one counter, so every increment is kept.
        totalAttempts.incrementAndGet();
        providerConcurrentHashMap.put(providerTemp, totalAttempts);
        logger.debug("Found invalid login attempts for the provider");
    }

    private String userUrl(String username) {
        try {
            // The username is percent-encoded as a path segment. For example, "a b" becomes
            // ".../users/a%20b".
            return USER_BASE_URL + URIUtil.encodeWithinPath(String.valueOf(username), "UTF-8");
        } catch (URIException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the body only for a 200 response. Any other status or exception is logged, and the
     * method returns null.
     */
    private String sendHttpMethod(HttpMethodBase method) {
        try {
            // Run the HTTP method
            int responseCode = httpClient.executeMethod(method);
            String responseBody = method.getResponseBodyAsString();

            if (responseCode == HttpStatus.SC_OK) {
                return responseBody;
            }

            logger.warn("HTTP request returned unexpected response." +
                    " Response Code: " + responseCode + ", Message: " + responseBody);
        } catch (Exception e) {
            logger.warn("An exception was thrown while sending the HTTP request", e);
        }

        return null;
    }

    /**
     * Invalid Attempts are key-value pairs kept per user. The Key is the
     * username used for the login attempt. This function returns the invalid
     * attempts of the user, or 0 if there are none.
     * 
     * @param request
     *            handles the request.
     */
    public Integer getProviderInvalidAttempts(HttpServletRequest request) {
        // This initial value is overwritten at once by the map lookup.
        AtomicInteger totalAttempts = new AtomicInteger();
        totalAttempts = providerConcurrentHashMap.get(request.getParameter(usernameParam));
        if (totalAttempts ==null) {
           return 0;
        } 
        return totalAttempts.get();
    }

    /**
     * Checks how many invalid attempts the user has made upon login. If the
     * count reaches the maximum number of attempts allowed by the settings,
     * the user is considered locked and will not be permitted to login any
     * further.
     * 
     * @param request
     *            handles the request.
     */
    public boolean isProviderLocked(HttpServletRequest request) {
        boolean isLockedUser=false;
        Integer invalidCount=getProviderInvalidAttempts(request);
        // Locked once the count reaches the configured maximum. For example, a maximum of 3 locks
        // on the third failure.
        if (invalidCount>=getMaxlogincount()) {
            isLockedUser=true;
        }
        return isLockedUser;
    }
    
    /**
     * Currently the following HttpSession properties need to be cleared
     * 1) neptune_sso_oauth2_principal 
     * 2) webAuthentication 
     * 3) bookmark 
     * 4) username
     * 
     * @param request
     */
    public void clearSessionAttributes(HttpServletRequest request) {
        request.getSession().removeAttribute("neptune_sso_oauth2_principal");
        request.getSession().removeAttribute("webAuthentication");
        request.getSession().removeAttribute("bookmark");
        request.getSession().removeAttribute("username");
    }

    @Autowired
    public void setSettingsService(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    private int getMaxlogincount() {
       return settingsService.getProviderMaxLoginAttempts();
    }

    public void lockUser(HttpServletRequest request) {
        String username = request.getParameter(usernameParam);

        // Fetches the user with roles so that the whole record can be written back, with only the
        // active flag flipped.
        GetMethod get = new GetMethod(userUrl(username) + "?detail=roles");
        String response = sendHttpMethod(get);

        if (response != null && response.contains(ACTIVE_TRUE)) {
            // This is a plain text replace. It relies on the JSON having no spaces around the
            // colon, exactly as in "\"active\":true".
            response = response.replace(ACTIVE_TRUE, ACTIVE_FALSE);

            ObjectMapper mapper = new ObjectMapper();
            TypeReference<Map<String, List<Map<String, Object>>>> typeRef = new TypeReference<Map<String, List<Map<String, Object>>>>() {
            };

            try {
                Map<String, List<Map<String, Object>>> userMap = mapper.readValue(
                        response, typeRef);

                // Expects a "users" array and sends back only its first element. A missing or
                // empty array is caught below and logged.
                String userJson = mapper.writeValueAsString(userMap.get("users").get(0));

                PutMethod put = new PutMethod(userUrl(username));
                // A null charset leaves the encoding to the library's default.
                RequestEntity requestEntity = new StringRequestEntity(userJson,
                        "application/json", null);
                put.setRequestEntity(requestEntity);

                sendHttpMethod(put);
            } catch (Exception e) {
                logger.warn("An exception was thrown while parsing the locked user",
                        e);
            }
        }
    }

    public void removeUserFromCache(HttpServletRequest request) {
        String username = request.getParameter(usernameParam);

        if (providerConcurrentHashMap.containsKey(username)) {
            providerConcurrentHashMap.remove(username);
        }
    }

    @Autowired
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

}

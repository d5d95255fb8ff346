package com.sysavio.neptune.sso.oauth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.util.Assert;

/**
 * Session-fixation strategy that also enforces lockout. A locked provider is redirected to the
 * failure page. An existing session is replaced only when it holds a saved request, which is
 * carried over with an optional bookmark parameter.
 */
public class NeptuneSessionAuthenticationStrategy implements
        SessionAuthenticationStrategy {

    private static final Logger logger = Logger
            .getLogger(NeptuneSessionAuthenticationStrategy.class);

    private static final String loginFailureURL = "/login?authentication_error=true";
    
    private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();
    
    private boolean migrateSessionAttributes = true;

    private List<String> retainedAttributes = null;

    private boolean alwaysCreateSession;
    
    private NeptuneUserLockOutService neptuneUserLockOutService;
    
    /**
     * Attempts to change the session ID if the session is
     * not new. A new session is then created, if necessary, the session
     * attributes
     * are transferred, and the
     * {@link #onSessionChange(String, HttpSession, Authentication)} method is
     * called.
     * 
     * @param authentication
     *            the authentication object which was created during
     *            authentication.
     */
    public void onAuthentication(Authentication authentication,
            HttpServletRequest request, HttpServletResponse response) {
        // Captured before the lockout branch, because that branch calls getSession() and would
        // create a session.
        boolean hadSessionAlready = request.getSession(false) != null;
        String username = authentication.getName();
        //Check User is Locked or No
        if (neptuneUserLockOutService.isProviderLocked(request)) {
            // Order matters here. The saved request is removed and the flag is set before lockUser
            // and the cache removal. Removing the cached count means a later attempt starts from
            // zero again.
            try {
                logger.debug("Current Provider is locked in the System :" + request);
                request.getSession().removeAttribute(NeptuneBookmarkLoginFilter.SAVED_REQUEST);
                request.getSession().setAttribute("userLocked",true);
                logger.info(username + " locked out on " + new Date());
                neptuneUserLockOutService.lockUser(request);
                neptuneUserLockOutService.removeUserFromCache(request);
                redirectStrategy.sendRedirect(request, response,
                        loginFailureURL);
                // On IOException the lockout exception below is still thrown.
            } catch (IOException e) {
                logger.error("Exception from authenticated user :"+e.getMessage());
                e.printStackTrace();
            }
            throw new SessionAuthenticationException("Provider is locked");
        }
        // Both lockout and the missing-session case return without creating a session, unless
        // alwaysCreateSession is set.
        if (!hadSessionAlready && !alwaysCreateSession) {
            // Session fixation isn't a problem if there's no session

            return;
        }

        // Create new session if necessary
        HttpSession session = request.getSession();

        // Only a valid session that already existed is rotated. A session created just above is
        // kept as it is.
        if (hadSessionAlready && request.isRequestedSessionIdValid()) {
            String originalSessionId = session.getId();

            if (logger.isDebugEnabled()) {
                logger.debug("Invalidating session with Id '"
                        + originalSessionId + "' "
                        + (migrateSessionAttributes ? "and" : "without")
                        + " migrating attributes.");
            }
            
            Map<String, String> bookmarkParameter = null;
            if (request.getParameter("bookmark") != null) {
            	bookmarkParameter = new HashMap<String, String>(); 
            	bookmarkParameter.put("bookmark",  request.getParameter("bookmark"));
            }
            Map<String, Object> attributesToMigrate = extractAttributes(session, bookmarkParameter);
            
            // Without a saved request the login is treated as failed. The old session is kept and
            // no attributes move.
            if (attributesToMigrate.get("SPRING_SECURITY_SAVED_REQUEST") == null) {
            	//invalid login attempt
            	//go to redirect strategy
            	try {
					logger.info(username + " login failed on " + new Date());
					redirectStrategy.sendRedirect(request, response,
							loginFailureURL);
				} catch (IOException e) {
					e.printStackTrace();
					logger.error("Exception from authenticated user :"+e.getMessage());
				}
            	return;
            }

            // The attributes must be extracted before this call, because invalidate() discards
            // them.
            session.invalidate();
            session = request.getSession(true); // we now have a new session

            if (logger.isDebugEnabled()) {
                logger.debug("Started new session: " + session.getId());
            }

            // If the container reuses the ID, the session is new but the ID is the same, so the
            // attributes still move.
            if (originalSessionId.equals(session.getId())) {
                logger.warn("Your servlet container did not change the session ID when a new session was created. You will not be adequately "
                        + "protected against session-fixation attacks");
            }

            // Copy attributes to new session
            transferAttributes(attributesToMigrate, session);

            onSessionChange(originalSessionId, session, authentication);
            
            StringBuilder logInfo = new StringBuilder();
            logInfo.append("[User login/logout] [login] ");
            logInfo.append(username + " successful login on " + new Date());
            logInfo.append(" - ");
            // X-Forwarded-For is logged only when present and non-empty, and it is appended after
            // the remote address.
            String clientIP = request.getHeader("X-Forwarded-For");
            String remoteAddr = request.getRemoteAddr();
            logInfo.append("User IP address(es): ");
            logInfo.append(remoteAddr);
            logInfo.append(clientIP != null && !clientIP.isEmpty() ? ", "+ clientIP : "");
            logger.info(logInfo.toString());
            // A successful login clears the failed-attempt count for that username.
            neptuneUserLockOutService.removeUserFromCache(request);
        }
    }

    /**
     * Called when a session is created and the attributes from the original
     * session have been transferred.
     * 
     * <p>
     * May be overridden by subclasses, but they should call the superclass
     * implementation.
     * </p>
     * 
     * @param originalSessionId
     *            the session Id associated with the session before creating the
     *            new session.
     * @param newSession
     *            newly created session.
     * @param auth
     *            the Authentication object for the current authenticated user.
     */
    protected void onSessionChange(String originalSessionId,
            HttpSession newSession, Authentication auth) {
    }

    /**
     * Extract the session attributes from the current session prior to
     * invalidation. The default implementation
     * returns the attributes in a HashMap. Subclasses can override this method
     * to extract the attributes in any way
     * they wish to.
     * 
     * @param session
     *            the current session
     * @param addParameters
     *            extra parameters to add to the saved request,
     *            key = bookmark value = bookmark Url Link. 
     * @return The extracted attributes, or null if an empty list of retained
     *         attributes is configured.
     */
    protected Map<String, Object> extractAttributes(HttpSession session, Map<String, String> addParameters) {
        return createMigratedAttributeMap(session, addParameters);
    }

    /**
     * Copies the attributes extracted from the original session into the
     * new session.
     * 
     * <p>
     * Called by <tt>onAuthentication()</tt> after first calling
     * <tt>extractAttributes()</tt>.
     * </p>
     * 
     * @param attributes
     *            the attributes extracted from the original session
     * @param newSession
     *            the newly created session
     */
    private void transferAttributes(Map<String, Object> attributes,
            HttpSession newSession) {
        if (attributes != null) {
            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                newSession.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }

	/**
     * Builds the map of attributes to carry over to the new session.
     * If migrateSessionAttributes is true or no retained attributes are set:
     *      - every key is added (only "SPRING_SECURITY_" keys when
     *      migrateSessionAttributes is false), but only the saved request
     *      keeps its value; the bookmark parameter, if given, is added to it
     * Otherwise:
     *      - the retained attributes that have a value are added
     */
    private HashMap<String, Object>  createMigratedAttributeMap(HttpSession session, Map<String, String> addParameters) {
        // Stays null when the retained list is set but empty and migration is off.
        // transferAttributes accepts null.
        HashMap<String, Object> attributesToMigrate = null;

        if (migrateSessionAttributes || retainedAttributes == null) {
            attributesToMigrate = new HashMap<String, Object>();
            Enumeration enumer =  session.getAttributeNames();

            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();

                if (!migrateSessionAttributes &&
                        !key.startsWith("SPRING_SECURITY_")) {
                    continue;
                }

                // update the queryString in the savedRequest
                // to include the original bookmark parameter.
                NeptuneSavedRequest savedRequest = null;
                // This is a prefix match, so any key starting with SPRING_SECURITY_SAVED_REQUEST
                // is cast to NeptuneSavedRequest.
                if (key.startsWith(NeptuneBookmarkLoginFilter.SAVED_REQUEST)) {
                    savedRequest = (NeptuneSavedRequest)session.getAttribute(key);
                    if (addParameters != null) {
                    	Map<String, String[]> paramMaps = savedRequest.getParameterMap();
                    	String bookmark = addParameters.get("bookmark");
                    	if (bookmark != null) {
                    		if (logger.isDebugEnabled()){
                                logger.debug("adding bookmark to the savedRequest [bookmark= "+bookmark+"]");
                            }
                    		paramMaps.put("bookmark", new String[]{bookmark});
                    		// If the saved query string is null, this produces
                    		// "bookmark=...". For example, "a=1" becomes "a=1&bookmark=b".
                    		String savedQueryString = savedRequest.getQueryString();
                    		String newQueryString = (savedQueryString == null || savedQueryString.isEmpty() ? "" : savedQueryString + "&")
                    				+ "bookmark=" + encodeQueryValue(bookmark);
                    		savedRequest.setParameters(paramMaps);
                    		savedRequest.setQueryString(newQueryString);
                    	}
                    }
                }
                
    			// Every other key is put with a null value, so only the saved request carries a
    			// value into the new session.
    			attributesToMigrate.put(key, savedRequest);
            }
        } else if (!retainedAttributes.isEmpty()) {
            attributesToMigrate = new HashMap<String, Object>();

            for (String name : retainedAttributes) {
                Object value = session.getAttribute(name);

                if (value != null) {
                    attributesToMigrate.put(name, value);
                }
            }
        }

        return attributesToMigrate;
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setMigrateSessionAttributes(boolean migrateSessionAttributes) {
        this.migrateSessionAttributes = migrateSessionAttributes;
    }

    /**
     * Specifies the names of session attributes which should be retained in the
     * new session after it
     * has been changed.
     * 
     * Use of this property is deprecated in favour of overriding the
     * extractAttributes() method.
     * 
     * @deprecated Override the <tt>extractAttributes()</tt> method instead.
     * @param retainedAttributes
     *            the list of session names to be migrated into the new session.
     */
    @Deprecated
    public void setRetainedAttributes(List<String> retainedAttributes) {
        logger.warn("Retained attributes is deprecated. Override the "
                + "extractAttributes() method instead.");
        // Rejects a null list. An empty list is accepted, and it makes extraction return null when
        // migration is off.
        Assert.notNull(retainedAttributes);
        this.retainedAttributes = retainedAttributes;
    }

    /**
     * Determines whether a new session should be created before authentication,
     * regardless of whether
     * or not an HttpSession already exists. Defaults to false.
     * 
     */
    public void setAlwaysCreateSession(boolean alwaysCreateSession) {
        this.alwaysCreateSession = alwaysCreateSession;
    }

    /**
     * @param neptuneUserLockOutService the neptuneUserLockOutService to set
     */
    @Autowired
    public void setNeptuneUserLockOutService(
            NeptuneUserLockOutService neptuneUserLockOutService) {
        this.neptuneUserLockOutService = neptuneUserLockOutService;
    }
}

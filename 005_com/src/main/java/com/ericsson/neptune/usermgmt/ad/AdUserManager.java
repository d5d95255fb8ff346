package com.ericsson.neptune.usermgmt.ad;

import com.ericsson.neptune.usermgmt.ad.exception.ADException;
import com.ericsson.neptune.usermgmt.ad.model.ADUser;
import com.ericsson.neptune.usermgmt.ad.model.UserConverter;
import com.ericsson.neptune.usermgmt.ad.util.ContextUtil;
import com.ericsson.neptune.usermgmt.ad.util.NamingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * this is used to get/search user from LDAP server via JNDI interface.
 * 
 * 
 */
public class AdUserManager implements IAdUserManager {
    private static Logger logger = Logger.getLogger(AdUserManager.class);
    
	private AdContextFactory adContextFactory;
	private AdPropertiesCache adPropertiesCache;
	private UserConverter userConverter;

	/**
	 * get user info on the LDAP server with JNDI interface.
	 * 
	 * @param username
	 *            - the user name
	 * @return ADUser converted from the attributes of the user entry
	 * @throws ADException
	 */
	@Override
	public ADUser getUser(String username) throws ADException {
		LdapContext context = null;
		try {
			Properties props = adPropertiesCache.getProperties();
			context = adContextFactory.createContext();

			String dn = NamingUtil.getUserDN(props.getProperty(AdPropertiesReader.PROP_AD_USER_DN),
					props.getProperty(AdPropertiesReader.PROP_AD_DOMAIN), username);
			Attributes attrs = context.getAttributes(dn, userConverter.getAdFields());
			return userConverter.toAdUser(attrs);
		} catch (ADException e1) {
			throw e1;
		} catch (Exception e) {
			throw new ADException("cannot get user", e);
		} finally {
			// Runs on every path so the context goes back to the pool or is closed.
			ContextUtil.closeContextQuietly(context);
		}
	}

	/**
	 * perform user login and get user information
     *
	 * @param username
	 *            - the user name
	 * @param password
	 *            - the password
	 * @return ADUser if found, null if username is blank or no user matches
	 * @throws ADException
	 *             if anything goes wrong, such as connection not available.
	 */
	public ADUser getUser(String username, String password) throws ADException {
		Properties props = adPropertiesCache.getProperties();
		String key = props.getProperty(AdPropertiesReader.PROP_AD_USER_USERNAME);
		// The username attribute is required to build the search filter, so missing configuration
		// fails before any connection is opened.
		if (StringUtils.isBlank(key)) {
            throw new ADException("property[" + AdPropertiesReader.PROP_AD_USER_USERNAME + "] in "
                    + AdPropertiesReader.CONFIG_FILE_NAME + " is not set yet");
		}
		
		// A blank name returns null without binding; a bind with an empty principal could
		// otherwise act as an anonymous bind.
		if (StringUtils.isBlank(username)) {
			return null;
		}

		DirContext context = null;
		try {
			// Binds as the user, so a wrong password surfaces as a naming error wrapped in
			// ADException.
			context = adContextFactory.createContext(username, password);
			NamingEnumeration<SearchResult> searchResult = doSearch(Arrays.asList(username), props, context);
            List<ADUser> adUsers = getAdUsers(searchResult);
			// More than one match is an error, while no match gives null.
			if (adUsers.size()>1){
				throw new ADException("cannot get user[" + username + "], number[ "+adUsers.size()+"] of users with the name is not exactly 1");
			}
			
			return adUsers.isEmpty() ? null : adUsers.get(0);
		} catch (ADException e1) {
			throw e1;
		} catch (Exception e) {
			throw new ADException("cannot get user", e);
		} finally {
			ContextUtil.closeContextQuietly(context);
		}
	}

    /**
     * perform user search
     *
     * @param usernames
     *            - the user names
     * @param props
     *            - properties
     * @param context
     *            - LDAP context
     * @return the LDAP search results
     */
	private NamingEnumeration<SearchResult> doSearch(final List<String> usernames, final Properties props, final DirContext context) throws NamingException {
		String baseDN = NamingUtil.getSearchBaseDN(props.getProperty(AdPropertiesReader.PROP_AD_BASE_DN),
				props.getProperty(AdPropertiesReader.PROP_AD_DOMAIN));
		// The filter is built from the configured template, the user names and the username
		// attribute.
		String filter = NamingUtil.getSearchFilter(props.getProperty(AdPropertiesReader.PROP_AD_SEARCH_FILTER), usernames, props.getProperty(AdPropertiesReader.PROP_AD_USER_USERNAME));
		SearchControls controls = new SearchControls();
        // Searches the whole subtree below the base DN, not only its direct children.
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    	controls.setReturningAttributes(userConverter.getAdFields());
		logger.info("search LDAP server with base[" + baseDN + "], filter[" + filter + "]");
		return context.search(baseDN, filter, controls);
	}

	/**
	 * @param usernames - user names to search for
	 * @return list of found Users
	 * @throws ADException
	 */
	@Override
	public List<ADUser> searchUsers(final List<String> usernames) throws ADException {
		Properties props = adPropertiesCache.getProperties();
		String key = props.getProperty(AdPropertiesReader.PROP_AD_USER_USERNAME);
		if (StringUtils.isBlank(key)) {
            throw new ADException("property[" + AdPropertiesReader.PROP_AD_USER_USERNAME + "] in "
                    + AdPropertiesReader.CONFIG_FILE_NAME + " is not set yet");
		}
		// Configuration is checked before the empty-list shortcut, so a bad setting fails even for
		// an empty request.
		if (usernames == null || usernames.isEmpty()) {
			return Collections.emptyList();
		}

		LdapContext context = null;
		try {
			// Searches with the pooled service account context, not as an end user.
			context = adContextFactory.createContext();
			NamingEnumeration<SearchResult> searchResult = doSearch(usernames, props, context);
			return getAdUsers(searchResult);
		} catch (Exception e) {
			throw new ADException("cannot get user", e);
		} finally {
			ContextUtil.closeContextQuietly(context);
		}
	}

    /**
     * convert LDAP search result to ADUser list
     *
     * @param searchResult - LDAP query search result
     */
	private List<ADUser> getAdUsers(final NamingEnumeration<SearchResult> searchResult) {
		List<ADUser> users = new ArrayList<ADUser>(10);
		// Consumes the enumeration once; it cannot be read again afterwards.
		while (searchResult.hasMoreElements()) {
			SearchResult sr = searchResult.nextElement();
			try {
				ADUser user = userConverter.toAdUser(sr.getAttributes());
				if (user != null) {
					users.add(user);
				}
			} catch (ADException e) {
				logger.warn("cannot convert LDAP user to CMS user", e);
			}
		}
		return users;
	}

	public void setAdContextFactory(final AdContextFactory adContextFactory) {
		this.adContextFactory = adContextFactory;
	}

	public void setAdPropertiesCache(final AdPropertiesCache adPropertiesCache) {
		this.adPropertiesCache = adPropertiesCache;
	}

	public void setUserConverter(UserConverter userConverter) {
		this.userConverter = userConverter;
	}
}

package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.usermgmt.external.ldap.conf.AuthenticationConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ConnectionConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ExternalUserType;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapQuery;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapSearchControls;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapSearchDefaults;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapSearchScope;
import com.sysavio.neptune.usermgmt.external.ldap.conf.Property;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ProviderConfiguration;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;

import org.apache.log4j.Logger;

/**
 * Opens LDAP contexts, runs searches and maps entries to ExternalUser through the attribute names
 * in the provider configuration. Configuration is re-read on every call, except the connection
 * environment, which is fixed here at construction.
 */
public class LdapContextManager {
	private static final Logger logger = Logger.getLogger(LdapContextManager.class);

	private final LdapConfigurationManager configurationManager;
	private final LdapContextFactory contextFactory;

	public LdapContextManager(LdapConfigurationManager configurationManager) {
		this.configurationManager = configurationManager;
		
		// Get properties from configuration and set in environment
		ConnectionConfiguration connection = getConfiguration().getConnection();
		// Built once, so later changes to the connection properties are not seen by openContext()
		// until a new manager is created.
		Map<String, String> environment = buildEnvironment(connection);
		
		// Create a LDAP context factory
		this.contextFactory = new LdapContextFactory(environment, null);
	}

	/**
	 * Attempts to open an LDAP context with the configured connection properties.
	 * @return A new instance of a LdapContext.
	 * @throws NamingException
	 */
	public LdapContext openContext() throws NamingException {
		LdapContext context = contextFactory.newLdapContext();
		return context;
	}

	/**
	 * Attempts to open an LDAP context with the configured authentication 
	 * connection properties and the specified userDN and password.
	 * @param userDN
	 * @param password
	 * @return A new instance of a LdapContext.
	 * @throws NamingException
	 */
	public LdapContext openContext(String userDN, String password) throws NamingException {
		// Validate user DN
		if (userDN == null || userDN.isEmpty()) {
			throw new IllegalArgumentException("The userDN cannot be a blank string");
		}

		// Get the authentication configuration
		AuthenticationConfiguration authConfig = getConfiguration().getAuthenication();
		
		// Determine whether to use the connection configuration or overrides
		ConnectionConfiguration connection = (authConfig != null) ? authConfig.getConnectionOverrides() : null;

		// Get environment properties
		Map<String, String> environmentOverrides = buildEnvironment(connection);
		// An empty password would make the server treat the bind as unauthenticated
		if (password == null || password.isEmpty()) {
			throw new AuthenticationException("A password is required to authenticate " + userDN);
		}
		// Put after the override properties so the caller's DN and password win over any principal
		// or credentials in the overrides.
		environmentOverrides.put(Context.SECURITY_PRINCIPAL, userDN);
		environmentOverrides.put(Context.SECURITY_CREDENTIALS, password);
		
		// Create a new LDAP context
		LdapContext context = contextFactory.newLdapContext(environmentOverrides);
		return context;
	}
	
	/**
	 * Closes the specified LDAP context.
	 * @param context
	 */
	public void closeContext(LdapContext context) {
		// Null is accepted so callers can close from a finally block even when opening failed.
		if (context != null) {
			try {
				context.close();
			} catch (NamingException e) {
				// Logged rather than rethrown so a close failure in a finally block does not hide
				// the original exception.
				logger.warn("Error closing the LdapContext: " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Returns null when the DN does not exist. Any other NamingException propagates.
	 */
	public ExternalUser get(LdapContext context, String userDN) throws NamingException {
		try {
			Attributes attributes = context.getAttributes(userDN, getReturningAttributes());
			return getExternalUser(userDN, attributes);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Returns the base DN to be used by the specified search query.
	 * @param query
	 * @return If the search query defines a DN that value is returned; otherwise the default base DN is used.
	 */
	public String getBaseDN(LdapQuery query) {
		// Attempt to get the base DN from the specified search query
		String baseDN = query.getBaseDN();

		// If a base DN was not provided use the default one
		if (baseDN == null || baseDN.trim().isEmpty()) {
			baseDN = getSearchDefaults().getBaseDN();
		}

		// Never returns null. With no query DN and no default DN the result is "", which JNDI
		// treats as the context itself.
		baseDN = (baseDN != null) ? baseDN.trim() : "";
		return baseDN;
	}

	/**
	 * Builds an instance of SearchControls for the specified search query.
	 * @param query
	 * @return An instance of SearchControls.
	 */
	public SearchControls buildSearchControls(LdapQuery query) {
		// Create default search controls
		SearchControls controls = new SearchControls();

		// Get the configured search controls
		LdapSearchControls configuredControls = query.getSearchControls();

		// Define the search scope
		controls.setSearchScope(getSearchScope(configuredControls));

		// Define count limit
		controls.setCountLimit(getCountLimit(configuredControls));

		// Define time limit (in milliseconds)
		controls.setTimeLimit(getTimeLimit(configuredControls));

		// Define the attribute names to retrieve
		controls.setReturningAttributes(getReturningAttributes());

		// Determine whether to return the Java object
		controls.setReturningObjFlag(isReturningObjFlag(configuredControls));

		// Determine whether to resolve links
		controls.setDerefLinkFlag(isDerefLinkFlag(configuredControls));

		return controls;
	}

	/**
	 * Unpaged search. recordIndex + 1 is the number of entries taken. With a count limit of 3 the
	 * loop stops after three entries, and a limit of 0 takes everything the server returns.
	 */
	public List<ExternalUser> search(LdapContext context, String baseDN, String filterExpression, String[] filterArguments, SearchControls controls) throws NamingException {
		NamingEnumeration<SearchResult> results = context.search(baseDN, filterExpression, filterArguments, controls);
		List<ExternalUser> users = new ArrayList<ExternalUser>();
		int recordIndex = -1;

		// Loop through the results making sure not to go over the count limit.
		try {
			while (isCountLimitReached(recordIndex, controls) == false && results.hasMore()) {
				users.add(getExternalUser(results.next()));
				recordIndex++;
			}
		} finally {
			results.close();
		}
		
		return users;
	}

	/**
	 * Performs a search for external users.
	 * @param context
	 * @param baseDN
	 * @param filterExpression
	 * @param filterArguments
	 * @param searchControls
	 * @param metadata
	 * @return Instance of SearchResult containing the external users and total record count.
	 * @throws NamingException 
	 */
	public com.sysavio.neptune.realm.persist.SearchResult<ExternalUser> search(LdapContext context, String baseDN, String filterExpression, String[] filterArguments, SearchControls searchControls, SearchMetadata metadata) throws NamingException, IOException {
		// Save current request controls
		Control[] oldRequestControls = context.getRequestControls();
		
		// pageSearch replaces the context's request controls on every page. Restoring them in
		// finally keeps the paging and sort controls from leaking into later operations on this
		// context.
		try {
			
			// Perform paged search
			return pageSearch(context, baseDN, filterExpression, filterArguments, searchControls, metadata);
		} finally {
			// Restore request controls
			context.setRequestControls(oldRequestControls);
		}
		
	}

	private LdapConfiguration getConfiguration() {
		return configurationManager.getConfiguration();
	}

	private ProviderConfiguration getProviderConfiguration() {
		return getConfiguration().getProvider();
	}
	
	private LdapSearchDefaults getSearchDefaults() {
		return getConfiguration().getSearchDefaults();
	}

	private Map<String, String> buildEnvironment(ConnectionConfiguration connection) {
		Map<String, String> environment = new HashMap<String, String>();

		if (connection != null) {
			List<Property> connectionProperties = connection.getProperty();
	
			if (connectionProperties != null) {
				for (Property connectionProperty : connectionProperties) {
					String name = connectionProperty.getName();
					String value = connectionProperty.getValue();
					environment.put(name, value);
				}
			}
		}

		return environment;
	}

	/**
	 * Gets the value of search scope.
	 */
	private int getSearchScope(LdapSearchControls controls) {
		LdapSearchScope searchScope = (controls != null) ? controls.getSearchScope() : null;

		if (searchScope == null) {
			searchScope = getSearchDefaults().getSearchScope();
		}

		// Both the query and the defaults must supply a scope. Switching on a null enum throws
		// NullPointerException.
		int scope = SearchControls.OBJECT_SCOPE;

		switch (searchScope) {
		case OBJECT:
			scope = SearchControls.OBJECT_SCOPE;
			break;
		case ONE_LEVEL:
			scope = SearchControls.ONELEVEL_SCOPE;
			break;
		case SUBTREE:
			scope = SearchControls.SUBTREE_SCOPE;
			break;
		}

		return scope;
	}

	/**
	 * Gets the value of count limit.
	 * This value represents the maximum number of entries that can be returned. 
	 * The default value is zero which means the server will not limit the maximum 
	 * number of entries that can be returned. The value of count limit must be a positive number.
	 * @return count limit.
	 */
	private long getCountLimit(LdapSearchControls controls) {
		Long countLimit = (controls != null) ? controls.getCountLimit() : null;

		if (countLimit == null) {
			countLimit = getSearchDefaults().getCountLimit();
		}

		// A negative limit is clamped to 0, meaning no limit. A null default throws
		// NullPointerException on unboxing.
		return (countLimit < 0) ? 0 : countLimit;
	}

	/**
	 * Gets the value of time limit in milliseconds.
	 * This value represents the maximum number of milliseconds to wait for any of the requested 
	 * results to be returned. The default value is zero which means the naming service will 
	 * wait indefinitely for results to be returned. The value of time limit must be a positive number.
	 * @return time limit in milliseconds.
	 */
	private int getTimeLimit(LdapSearchControls controls) {
		Integer timeLimit = (controls != null) ? controls.getTimeLimit() : null;

		if (timeLimit == null) {
			timeLimit = getSearchDefaults().getTimeLimit();
		}

		if (timeLimit < 0) {
			timeLimit = 0;
		}

		// LDAP wants milliseconds
		return timeLimit * 1000;
	}

	/**
	 * Blank mappings are skipped. If every mapping is blank the array is empty, and JNDI then
	 * returns no attributes, unlike null, which means all attributes.
	 */
	private String[] getReturningAttributes() {
		List<String> attributes = new ArrayList<String>();
		
		ExternalUserType type = getConfiguration().getProvider().getExternalUser();
		addAttributeName(type.getUserName(), attributes);
		addAttributeName(type.getFirstName(), attributes);
		addAttributeName(type.getLastName(), attributes);
		addAttributeName(type.getEmail(), attributes);
		addAttributeName(type.getPhone(), attributes);
		addAttributeName(type.getExtension(), attributes);
		addAttributeName(type.getEmployeeId(), attributes);
		addAttributeName(type.getDepartment(), attributes);
		addAttributeName(type.getLocation(), attributes);
		
		return attributes.toArray(new String[attributes.size()]);
	}
	
	private void addAttributeName(String attributeName, List<String> attributes) {
		if (attributeName == null) {
			return;
		}
		
		// Trim the attribute name
		attributeName = attributeName.trim();
		
		// Add the attribute to the list of returning attributes if it has a value
		if (attributeName.isEmpty() == false) {
			attributes.add(attributeName);
		}
	}

	private boolean isReturningObjFlag(LdapSearchControls controls) {
		Boolean flag = (controls != null) ? controls.isReturningObjFlag() : null;

		// If the setting is not set, use the default value
		if (flag == null) {
			flag = getSearchDefaults().isReturningObjFlag();
		}

		return flag;
	}

	private boolean isDerefLinkFlag(LdapSearchControls controls) {
		Boolean flag = (controls != null) ? controls.isDerefLinkFlag() : null;

		// If the setting is not set, use the default value
		if (flag == null) {
			flag = getSearchDefaults().isDerefLinkFlag();
		}

		return flag;
	}

	/**
	 * Entries are numbered across all pages by recordIndex, and only those in [firstRecordIndex,
	 * lastRecordIndex] are kept. Example: start 20, max 10 gives indexes 20..29. With page size 10
	 * this fetches three pages, reads entries 0..29 and keeps the last ten. searchRecordIndex
	 * restarts at -1 on each page, so the count limit applies to each request.
	 */
	private com.sysavio.neptune.realm.persist.SearchResult<ExternalUser> pageSearch(LdapContext context, String baseDN, String filterExpression, String[] filterArguments, SearchControls searchControls, SearchMetadata metadata) throws NamingException, IOException {
		// Determine the page size
		int pageSize = getPageSize(metadata, searchControls);

		// Get the initial paged results control
		PagedResultsControl pagedResultsControl = getPagedResultsControl(pageSize, null);

		// Get the sort control
		SortControl sortControl = getSortControl(metadata);

		List<ExternalUser> users = new ArrayList<ExternalUser>();
		int totalRecordCount = 0;
		int searchRecordIndex;
		int recordIndex = -1;
		int firstRecordIndex = getFirstRecordIndex(metadata);
		int lastRecordIndex = getLastRecordIndex(metadata);

		// Perform the paged search
		do {
			// Create list of controls
			List<Control> controlList = new ArrayList<Control>(2);

			// Add controls
			if (pagedResultsControl != null) {
				controlList.add(pagedResultsControl);
			}

			if (sortControl != null) {
				controlList.add(sortControl);
			}

			// Convert list to array
			Control[] requestControls = controlList.toArray(new Control[controlList.size()]);

			// Set the request controls
			context.setRequestControls(requestControls);

			// Perform a new search
			NamingEnumeration<SearchResult> enumeration = context.search(baseDN, filterExpression, filterArguments, searchControls);
			searchRecordIndex = -1;

			try {
				while (isCountLimitReached(searchRecordIndex, searchControls) == false && enumeration.hasMore()) {
					SearchResult searchResult = enumeration.next();
					recordIndex++;
					searchRecordIndex++;

					// Only return the requested results
					if ((recordIndex >= firstRecordIndex) && (recordIndex <= lastRecordIndex)) {
						// Convert search result to an external user
						ExternalUser externalUser = getExternalUser(searchResult);

						// Add external user to list
						users.add(externalUser);
					}
				}
			} finally {
				enumeration.close();
			}

			// Update paged results control 
			if (pagedResultsControl != null) {
				// Reset the paged results control before getting the response control
				pagedResultsControl = null;
				
				// Get paged results response control
				PagedResultsResponseControl response = getPagedResultsResponseControl(context);

				// A resultSize of 0 means the server gave no estimate. That case is handled after
				// the loop.
				if (response != null) {
					// Get the total record count
					totalRecordCount = response.getResultSize();

					// Get the cookie
					byte[] cookie = response.getCookie();

					// Use the returned cookie if more records exist
					if ((recordIndex < lastRecordIndex) && (cookie != null)) {
						// Marked critical, so a server that cannot page rejects the request
						// instead of ignoring the control.
						pagedResultsControl = new PagedResultsControl(pageSize, cookie, true);
					}
				}
			} else {
				// Total records = index of the last record returned + 1
				totalRecordCount = recordIndex + 1;
			}
		} while (pagedResultsControl != null);

		// Update total record count if it could not be determined.
		if (recordIndex >= 0 && totalRecordCount == 0) {
			// -1 marks "entries exist but the total is unknown". An empty result keeps 0.
			totalRecordCount = -1;
		}

		com.sysavio.neptune.realm.persist.SearchResult<ExternalUser> result = new com.sysavio.neptune.realm.persist.SearchResult<ExternalUser>(users, totalRecordCount);
		return result;
	}

	/**
	 * The page size is the requested record count, reduced to the count limit when that is
	 * smaller. Example: max 50 with limit 20 gives pages of 20.
	 */
	private int getPageSize(SearchMetadata metadata, SearchControls searchControls) {
		int pageSize = metadata.getMaximumRecordCount();

		// Determine if the count limit is 1) enabled and 2) less than the page size
		long countLimit = searchControls.getCountLimit();

		if (countLimit > 0 && countLimit < pageSize) {
			pageSize = (int) countLimit;
		}

		return pageSize;
	}

	private PagedResultsControl getPagedResultsControl(int pageSize, byte[] cookie) throws IOException {
		if (getProviderConfiguration().getSearchQueries().isPagingSupported() == false) {
			return null;
		}

		return new PagedResultsControl(pageSize, cookie, true);
	}

	/**
	 * The requested field becomes the primary key. Username ascending is added as a tie-breaker
	 * unless it is already the primary. Fields that are not sortable or not mapped are dropped,
	 * and null is returned when no key remains.
	 */
	private SortControl getSortControl(SearchMetadata metadata) throws IOException {
		// Get sort field name and trim whitespace
		String fieldName = metadata.getSortField();
		fieldName = (fieldName != null) ? fieldName.trim() : fieldName;

		// Build the list of sort keys
		List<SortKey> sortKeyList = new ArrayList<SortKey>(2);

		// Add the requested sort key
		SortKey sortKey = getSortKey(fieldName, metadata.getSortOrder());
		if (sortKey != null) {
			sortKeyList.add(sortKey);
		}

		// Add the username attribute only if it is not being used as the sort field
		String defaultSortFieldName = ExternalUser.USERNAME_FIELD_NAME;

		// fieldName may be null. equals() then returns false, so username becomes the only key.
		if (defaultSortFieldName.equals(fieldName) == false) {
			sortKey = getSortKey(defaultSortFieldName, SearchMetadata.SortOrder.Ascending);
			if (sortKey != null) {
				sortKeyList.add(sortKey);
			}
		}

		// Return null if the sort key list is empty
		if (sortKeyList.size() == 0) {
			return null;
		}

		// Create the sort key array
		SortKey[] sortKeys = sortKeyList.toArray(new SortKey[sortKeyList.size()]);

		// Create the sort control
		return new SortControl(sortKeys, true);
	}

	/**
	 * Gets the sort key for the specified field name and sort order.
	 * @param fieldName
	 * @param sortOrder
	 * @return An instance of SortKey.
	 */
	private SortKey getSortKey(String fieldName, SearchMetadata.SortOrder sortOrder) {
		List<String> names = getProviderConfiguration().getSortFieldName();

		// Validate the field name
		if (names.contains(fieldName)) {
			// Convert from field name to attribute name
			String attributeName = getAttributeName(fieldName);

			// Any order other than Ascending, including null, sorts descending.
			if (attributeName != null) {
				// Determine the sort direction
				boolean ascendingOrder = SearchMetadata.SortOrder.Ascending.equals(sortOrder);

				// Create sort key
				return new SortKey(attributeName, ascendingOrder, null);
			}
		}

		return null;
	}

	private String getAttributeName(String fieldName) {
		if (fieldName == null) {
			return null;
		}
		
		String attributeName = null;

		if (fieldName.equals(ExternalUser.DEPARTMENT_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getDepartment();
		} else if (fieldName.equals(ExternalUser.EMAIL_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getEmail();
		} else if (fieldName.equals(ExternalUser.EMPLOYEEID_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getEmployeeId();
		} else if (fieldName.equals(ExternalUser.EXTENSION_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getExtension();
		} else if (fieldName.equals(ExternalUser.FIRSTNAME_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getFirstName();
		} else if (fieldName.equals(ExternalUser.LASTNAME_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getLastName();
		} else if (fieldName.equals(ExternalUser.LOCATION_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getLocation();
		} else if (fieldName.equals(ExternalUser.PHONE_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getPhone();
		} else if (fieldName.equals(ExternalUser.USERNAME_FIELD_NAME)) {
			attributeName = getProviderConfiguration().getExternalUser().getUserName();
		}
		
		// Trim the attribute name value
		if (attributeName != null) {
			attributeName = attributeName.trim();
		}

		// A blank mapping is treated the same as no mapping.
		return (attributeName == null || attributeName.isEmpty()) ? null : attributeName;
	}

	/**
	 * Gets the paged results response control from the specified LDAP context.
	 * @param context
	 * @return An instance of PagedResultsResponseControl.
	 * @throws NamingException
	 */
	private PagedResultsResponseControl getPagedResultsResponseControl(LdapContext context) throws NamingException {
		Control[] controls = context.getResponseControls();

		if (controls != null) {
			for (Control control : controls) {
				if (control instanceof PagedResultsResponseControl) {
					return (PagedResultsResponseControl) control;
				}
			}
		}

		return null;
	}

	/**
	 * The limit is reached when the entries taken (index + 1) reach it. Example: limit 5 is
	 * reached at index 4. A limit of 0 never triggers.
	 */
	private boolean isCountLimitReached(int currentRecordIndex, SearchControls controls) {
		long countLimit = controls.getCountLimit();
		return (countLimit > 0 && countLimit <= (currentRecordIndex + 1));
	}

	/**
	 * Gets the first record index
	 * @param metadata
	 * @return first record index (zero index).
	 */
	private int getFirstRecordIndex(SearchMetadata metadata) {
		return metadata.getStartRecord();
	}

	/**
	 * Gets the last record index.
	 * @param metadata
	 * @return last record index (zero index).
	 */
	private int getLastRecordIndex(SearchMetadata metadata) {
		// Inclusive. Example: start 20, max 10 gives 29.
		return metadata.getStartRecord() + metadata.getMaximumRecordCount() - 1;
	}

	private ExternalUser getExternalUser(SearchResult result) throws NamingException {
		if (result == null) {
			return null;
		}

		// The full DN, which is the same form get() accepts as an external key.
		String externalKey = result.getNameInNamespace();
		
		return getExternalUser(externalKey, result.getAttributes());
	}

	private ExternalUser getExternalUser(String key, Attributes attributes) throws NamingException {
		ExternalUser user = new ExternalUser(key);

		ExternalUserType type = getConfiguration().getProvider().getExternalUser();
		
		user.setUserName(getAttributeValue(attributes, type.getUserName()));
		user.setFirstName(getAttributeValue(attributes, type.getFirstName()));
		user.setLastName(getAttributeValue(attributes, type.getLastName()));
		user.setEmail(getAttributeValue(attributes, type.getEmail()));
		user.setPhone(getAttributeValue(attributes, type.getPhone()));
		user.setExtension(getAttributeValue(attributes, type.getExtension()));
		user.setEmployeeId(getAttributeValue(attributes, type.getEmployeeId()));
		user.setDepartment(getAttributeValue(attributes, type.getDepartment()));
		user.setLocation(getAttributeValue(attributes, type.getLocation()));
		
		return user;
	}

	private String getAttributeValue(Attributes attributes, String attributeName) throws NamingException {
		// Return null if the attribute name is not defined or no attributes were provided
		if (attributeName == null || attributes == null) {
			return null;
		}
		
		// Trim the attribute name
		attributeName = attributeName.trim();
		
		// Get the attribute from the attribute set
		Attribute attribute = attributes.get(attributeName);
		String value = null;

		// Get the attribute content if it exists
		if (attribute != null) {
			int size = attribute.size();
			boolean ordered = attribute.isOrdered();
			Object attributeValue;

			// Single-valued or ordered attributes use the first value. An attribute with no values
			// yields null.
			if (size == 1 || (size > 1 && ordered == true)) {
				// Get the value from the only attribute or first, ordered attribute
				attributeValue = attribute.get();
				
				if (attributeValue != null) {
					value = attributeValue.toString();
				}
			} else if (size > 1 && ordered == false) {
				// Get all the attributes
				List<String> values = new ArrayList<String>();
				NamingEnumeration<?> attributeValues = attribute.getAll();

				// Add each attribute value to a list
				while (attributeValues.hasMore()) {
					attributeValue = attributeValues.next();

					if (attributeValue != null) {
						values.add(attributeValue.toString());
					}
				}

				// Sort list of values
				if (values.isEmpty() == false) {
					// Unordered values are sorted with the default-locale Collator, so the same
					// entry always yields the same value whatever order the server sends them in.
					Collections.sort(values, Collator.getInstance());
					value = values.get(0);
				}
			}
		}

		return value;
	}
}

/*
 * Looks up and searches external users in an LDAP directory by delegating to an LdapContextManager
 * built from the same configuration manager. Each public lookup or search opens a fresh context,
 * runs one lookup or paged search, and closes the context in a finally block, so no connection is
 * kept between calls. Searches use either the configured find-all query or the find-by-criteria
 * query, and directory failures surface as unchecked exceptions.
 */
package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapQuery;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ProviderConfiguration;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;

public class LdapExternalUserProvider implements IExternalUserProvider {
	private final LdapConfigurationManager configurationManager;
	private final LdapContextManager contextManager;

	public LdapExternalUserProvider(LdapConfigurationManager configurationManager) {
		this.configurationManager = configurationManager;
		// The context manager builds its base connection environment once, from the configuration
		// as it stands at construction.
		contextManager = new LdapContextManager(this.configurationManager);
	}

	@Override
	public ExternalUser getUser(String externalKey) {
		if (externalKey == null || externalKey.trim().isEmpty()) {
			throw new IllegalArgumentException("externalKey cannot be blank.");
		}
		
		ExternalUser user = null;
		LdapContext context = null;

		try {
			// Open a LDAP context
			context = contextManager.openContext();

			// Get the user from the external provider
			user = contextManager.get(context, externalKey);
		} catch (NamingException e) {
			// Any other naming error, such as a failed connection or bind, is wrapped so callers
			// of the interface see an unchecked exception.
			throw new RuntimeException("Error getting external user from LDAP directory: " + e.getLocalizedMessage(), e);
		} finally {
			// Close the LDAP context
			contextManager.closeContext(context);
		}

		// Null when the directory has no entry at this DN, because get maps NameNotFoundException
		// to null.
		return user;
	}

	@Override
	public SearchResult<ExternalUser> getUsers(SearchMetadata searchMetadata) {
		if (searchMetadata == null) {
			throw new IllegalArgumentException("searchMetadata cannot be null.");
		}
		
		LdapQuery query = getProviderConfiguration().getSearchQueries().getFindAllQuery();
		// A null criteria makes the find-all filter run with no filter arguments.
		return getUsers(query, searchMetadata, null);
	}

	@Override
	public SearchResult<ExternalUser> getUsers(String filterCriteria, SearchMetadata searchMetadata) {
		if (filterCriteria == null || filterCriteria.trim().isEmpty()) {
			throw new IllegalArgumentException("filterCriteria cannot be blank.");
		}
		
		if (searchMetadata == null) {
			throw new IllegalArgumentException("searchMetadata cannot be null.");
		}
		
		LdapQuery query = getProviderConfiguration().getSearchQueries().getFindByCriteriaQuery();
		// The criteria becomes the single filter argument; JNDI substitutes it, escaped, for {0}
		// in the configured filter expression.
		return getUsers(query, searchMetadata, filterCriteria);
	}

	@Override
	public long getSynchronizationInterval() {
		long interval = getProviderConfiguration().getSynchronizationInterval();
		
		// For example, a configured -5 is returned as 0.
		if (interval < 0) {
			// Not considered to be an error condition
			interval = 0;
		}
		
		return interval;
	}

	@Override
	public boolean canSortField(String fieldName) {
		// This is the same list getSortKey checks, so a field accepted here is sorted on only if a
		// non-blank attribute name is mapped to it.
		return getProviderConfiguration().getSortFieldName().contains(fieldName);
	}

	private ProviderConfiguration getProviderConfiguration() {
		return configurationManager.getConfiguration().getProvider();
	}

	private SearchResult<ExternalUser> getUsers(LdapQuery query, SearchMetadata searchMetadata, String criteria) {
		LdapContext context = null;

		try {
			// Open a LDAP context
			context = contextManager.openContext();
			
			// Get the base DN to be used by this query
			String baseDN = contextManager.getBaseDN(query);

			// Get the filter expression for this query
			String filterExpression = query.getFilterExpression();

			// Get the filter arguments (if any)
			String[] filterArguments = (criteria == null) ? null : new String[] { criteria };

			// Get the search controls for this query
			SearchControls searchControls = contextManager.buildSearchControls(query); 

			// Perform the search
			return contextManager.search(context, baseDN, filterExpression, filterArguments, searchControls, searchMetadata);
		} catch (Exception e) {
			// Catches IOException from building the paging and sort controls as well as
			// NamingException; the finally still closes the context after the search has restored
			// its request controls.
			throw new RuntimeException("Failed to get users from LDAP directory, error: " + e.getLocalizedMessage(), e);
		} finally {
			// Close the LDAP context
			contextManager.closeContext(context);
		}
	}
}

package com.sysavio.neptune.usermgmt.external;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;

/**
 * Defines the ExternalUserProvider interface which retrieves
 * user profiles from the external user database.
 */
public interface IExternalUserProvider {

	/**
	 * Method to retrieve the User object for the user name
	 * provided.
	 * 
	 * @param userName the name of the user.
	 * 
	 * @return the user profile for the user name provided or null
	 * if the specified user is not found.
	 */
	public ExternalUser getUser(String userName);
	
  /**
   * Search the external users using the given search metadata.
   */
  public SearchResult<ExternalUser> getUsers(SearchMetadata searchData);
	
  /**
   * Search the external users of the given domain using the given search metadata.
   */
  public SearchResult<ExternalUser> getUsers(final String domain,
    SearchMetadata searchData);
  
	/**
	 * Compute the number of milliseconds that is needed to ensure
	 * that the internal and external user directories stay synchronized.
	 * 
	 * @return the number of milliseconds to use to do periodic 
	 * updates between external and internal user profiles.
	 */
	public long getSynchronizationInterval();

	/**
	 * Return whether search results can be sorted by the given field.
	 */
	public boolean canSortField(final String field);
	
}

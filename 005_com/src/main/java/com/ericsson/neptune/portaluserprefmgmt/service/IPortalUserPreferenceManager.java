package com.ericsson.neptune.portaluserprefmgmt.service;

import com.sysavio.neptune.realm.persist.PortalUserPreference;

import java.util.List;

import javax.ejb.Local;

/**
 *         Session bean for PortalUserPreference entity
 */
@Local
public interface IPortalUserPreferenceManager
{
    /**
     * Creates an instance of the PortalUserPreference
     *
     * @param userPreference the PortalUserPreference to be persisted.
     * @return the persisted PortalUserPreference Entity.
     */
	public PortalUserPreference create( PortalUserPreference userPreference);
    
    /**
     * Creates the list of instances of the PortalUserPreference
     *
     *  @param userPreferences the PortalUserPreferences to be persisted.
     * @return the list of persisted PortalUserPreference Entities.
     */
	public List<PortalUserPreference> create( List<PortalUserPreference> userPreferences);
	
	/**
     * Updates an instance of the PortalUserPreference
     *
     * @param userPreference the PortalUserPreference to be updated.
     * @return the updated PortalUserPreference Entity.
     */
	public PortalUserPreference save( PortalUserPreference userPreference);
    
    /**
     * Gets all PortalUserPreferences
     *
     * @return the list of PortalUserPreference  if any or empty list
     */
	public List<PortalUserPreference> getPreferences();
    
    /**
     * Gets PortalUserPreference based on userId and preference name
     *
     * @param userId the user identifier 
     * @param name the name of the preference
     * @return the PortalUserPreference  if any or null 
     */
	public PortalUserPreference getPreference(String userId, String name);
    
    /**
     * Deletes all preferences for given user id
     *
     * @param userId the user identifier 
     */
	public void deletePreferences(String userId);
    
    /**
     * Deletes a preference
     *
     * @param userId the user identifier 
     * @param name the preference name.
     */
	public void deletePreference(String userId, String name);
}

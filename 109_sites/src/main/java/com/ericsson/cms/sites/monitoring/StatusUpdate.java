package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.TrackingStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a status update of a distribution site
 */
public class StatusUpdate implements Serializable {

	/**
	 * Serialization id
	 */
	private static final long serialVersionUID = 8140481661773769294L;
	
	
	/**
	 * External Id of the site title to have its status updated
	 */
	private String externalId;
	
	/**
	 * Criteria to use to find the list of site titles with the given external id
	 */
	private List<SearchCriterion> searchCriteriaList;

	/**
	 * Distribution Status to set the site title to
	 */
	private DistributionStatus distStatus;

    /**
     * Tracking Status to set the site title to
     */
    private TrackingStatus trackingStatus;
	
	/**
	 * Constructs a new StatusUpdate
	 */
	public StatusUpdate() {
		// All fields start as null, including the criteria list, until they are set or a criterion
		// is added.
		super();
	}




	/**
	 * Retrieves the external id
	 * 
	 * @return the external id
	 */
	public String getExternalId() {
		return externalId;
	}



	/**
	 * Sets the external id
	 * 
	 * @param externalId
	 */
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}



	/**
	 * Retrieves the new Distribution Status
	 * 
	 * @return the distribution status
	 */
	public DistributionStatus getDistStatus() {
		return distStatus;
	}


	/**
	 * Retrieves the search criteria list
	 * 
	 * @return the search criteria list
	 */
	public List<SearchCriterion> getSearchCriteriaList() {
		// May return null when neither the setter nor addSearchCriterion has been called.
		return searchCriteriaList;
	}


	/**
	 * Sets the search criteria list
	 * 
	 * @param searchCriteriaList
	 */
	public void setSearchCriteriaList(List<SearchCriterion> searchCriteriaList) {
		// Stores the given list itself, so later changes made through addSearchCriterion show up
		// in the caller's list.
		this.searchCriteriaList = searchCriteriaList;
	}


	/**
	 * Sets the new Distribution Status
	 * 
	 * @param distStatus
	 */
	public void setDistStatus(DistributionStatus distStatus) {
		this.distStatus = distStatus;
	}




    /**        
     * Retrieves the new Tracking Status
     * 
     * @return the tracking status
     */
	public TrackingStatus getTrackingStatus() {
		// Kept apart from the distribution status, so one update may carry either status or both.
		return trackingStatus;
	}




    /**
     * Sets the new Tracking Status
     * 
     * @param trackingStatus
     */
	public void setTrackingStatus(TrackingStatus trackingStatus) {
		this.trackingStatus = trackingStatus;
	}
	
	/**
	 * Adds a search criterion to the search criteria list, creating the list if needed
	 * 
	 * @param searchCriterion
	 */
	public void addSearchCriterion(SearchCriterion searchCriterion) {
		// Creates the list lazily so a freshly built update can take criteria without a setter
		// call first; duplicates and null entries are kept as given.
		if (searchCriteriaList == null) {
		    searchCriteriaList = new ArrayList<SearchCriterion>();
		}
		searchCriteriaList.add(searchCriterion);
	}

}

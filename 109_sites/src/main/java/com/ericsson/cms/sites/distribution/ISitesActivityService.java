package com.ericsson.cms.sites.distribution;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.SiteActivity;
import com.ericsson.cms.sites.core.entities.TrackingStatus;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;

/**
 *	Interface to service other bundles that needs access to activity info 
 */
@Local
public interface ISitesActivityService {

	/**
	 * Retrieves a list of SiteActivity for the passed filter criteria
	 * 
	 * @param siteId distribution activation site id to filter with
	 * @param distributionStatus distribution state to filter with
	 * @param fromDate SiteActivity's lastAttempt to start filtering from
	 * @param toDate SiteActivity's lastAttempt to end filtering at
	 * @param statusCode status code to filter with
	 * @param titleIds title ids to filter with
	 * @param searchColumns search columns to filter with
	 * @param defaultSorting sorting to apply
	 * @return the matching site activities
	 */	
	List<SiteActivity> getDistributionSiteActivity(Integer siteId,
			DistributionStatus distributionStatus, Date fromDate, Date toDate,
			Integer statusCode, Collection<Long> titleIds, List<SearchColumn> searchColumns, SortingInfo defaultSorting);

	/**
	 * Retrieves a list of SiteActivity for the passed filter criteria
	 * 
	 * @param siteId tracking activation site id to filter with
	 * @param trackingStatus tracking state to filter with
	 * @param fromDate SiteActivity's lastAttempt to start filtering from
	 * @param toDate SiteActivity's lastAttempt to end filtering at
	 * @param statusCode status code to filter with
	 * @param titleIds title ids to filter with
	 * @param searchColumns search columns to filter with
	 * @param defaultSorting sorting to apply
	 * @return the matching site activities
	 */	
	List<SiteActivity> getTrackingSiteActivity(Integer siteId,
			TrackingStatus trackingStatus, Date fromDate, Date toDate,
			Integer statusCode, Collection<Long> titleIds, List<SearchColumn> searchColumns, SortingInfo defaultSorting);
}

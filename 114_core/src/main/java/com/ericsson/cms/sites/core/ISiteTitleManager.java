package com.ericsson.cms.sites.core;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local business view of the site title bean, so only callers in the same application can use it.
 * Under EJB local semantics, titles and collections pass by reference, and changes a caller makes
 * to a returned Title reach the same object.
 */
@Local
public interface ISiteTitleManager {

    /**
     * Creates physical copy of Master Title for the specified site.
     *
     * @param masterTitleId the id of the Master title
     * @param site the Site ID
     * @return the new physical copy of the Master Title
     * @throws SiteManagementException if an error occurred
     */
    Title createSiteCopy(long masterTitleId, int site) throws SiteManagementException;

    /**
     * Returns Master title of a title
     * @param titleId ID of the title
     * @return Master title of the title
     */
    Title getMasterTitle(long titleId);

    /**
     * Delete tracking site titles with a certain tracking site id from site with site id.
     *
     * @param trackingSiteId
     * @param siteId
     */
    void deleteTrackingSiteTitles(int trackingSiteId, int siteId);

    /**
     * Delete tracking site title by siteId of the title and its site id
     * @param siteId of the title to be deleted
     * @param trackingSiteId from where this title is to be deleted
     */
    void deleteTrackingSiteTitle(long siteId, int trackingSiteId);

    /**
     * Delete given distribution sites titles from all tracking sites
     * @param distributionSiteId of distribution site
     */
    void deleteDistributionSiteTitles(int distributionSiteId);

    /**
     * Delete the title with given id
     * @param titleId
     */
    void deleteTitle(long titleId);

    /**
     * Purges titles from a site by deleting all the metadata and pictures files for that title
     * @param customerId
     * @return a Title to exception mapping for debugging
     */
    Map<Title, Exception> purgeSiteTitles(long customerId);

    /**
     * Arguments and result are boxed types, so null can be passed or returned. Check the count
     * before unboxing it.
     */
    Long getTargetedTitlesCount(List<Long> ids, Integer intValue);

}

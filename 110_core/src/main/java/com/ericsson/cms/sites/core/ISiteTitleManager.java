package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface ISiteTitleManager {
    
    /**
     * Declares the checked SiteManagementException, unlike the other methods here.
     */
    Title createSiteCopy(long titleId, int siteId) throws SiteManagementException;

    Title getMasterTitle(long siteCopyId);

    void deleteDistributionSiteTitles(int siteId);

    void deleteTrackingSiteTitle(long masterTitleId, int siteId);

    void deleteTrackingSiteTitles(int siteId, int siteType);

    void deleteTitle(long siteCopyId);
    
    void deleteTitle(long siteCopyId, boolean force);
    
    /**
     * Per-title exceptions come back as map values keyed by the title. No checked exception is
     * declared.
     */
    Map<Title, Exception> purgeSiteTitles(long masterTitleId);

    Long getTargetedTitlesCount(Long titleId, Integer siteId);

    /** How many of the given (master) titles have a copy on the distribution site. */
    Long getTargetedTitlesCount(List<Long> titleIds, Integer siteId);

    /**
     * Targets to the site each offer that references the title; answers the site copies of those
     * offers that the site holds afterwards.
     */
    List<Title> createSiteOfferTitleCopyByRefTitle(long referencedTitleId, int distributionSiteId);

    List<Long> getRefSiteTitleIdListByMasterOfferIdAndSiteId(long titleId, Integer siteId);

    Long getRefSiteTitleCountByOfferSiteTitleAndDistStatus(long titleId, Set<DistributionStatus> statusSet);

	/**
	 * Takes the site id as a Long, while the other methods here take it as an int.
	 */
	void notifyTargeted(Long titleId, Long siteId) throws TitleValidationException;

	/** given an offer title id and the destination site id, make the offer title available on the site title */
	void targetOffer(Long titleId, int siteId);

	void targetOffer(Long titleId, DistributionSite site, boolean required);

	void notifyOfferTargetEvent(Long sourceTitleId, Long sourceGroupId, Integer destinationSiteId, String search);

	/** targets offers on sites that need advanced target */
	void checkTargetedOffer();

}

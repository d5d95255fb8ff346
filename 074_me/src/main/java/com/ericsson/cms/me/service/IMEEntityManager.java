/*
 * Declares the persistence operations behind metadata enhancement: subscription profiles,
 * enhancement requests and their cached results. Profiles are found by name or numeric id, listed,
 * saved and deleted. Requests are found by numeric id or by String request id, saved, updated,
 * deleted and checked for existence. Cached results are fetched per request, and a set of results
 * can be mapped to its profiles and then to those profiles' ids.
 */
package com.ericsson.cms.me.service;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.exception.MetadataEnhancementException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IMEEntityManager {

	public MESubsProfile getMeSubsProfile(String name) throws MetadataEnhancementException;

	public MESubsProfile getMeSubsProfile(long profileId) throws MetadataEnhancementException;

	public List<MESubsProfile> getMeSubsProfiles() throws MetadataEnhancementException;

	public List<String> listMeSubsProfileNames();

	public void saveMeSubsProfile(MESubsProfile profile) throws MetadataEnhancementException;

	public void deleteMeSubsProfile(long profileId);

	public MESubsProfile findProfileById(long profileId);

	public MERequest findRequestById(long requestId);

	public MERequest getMeRequest(String requestId);

	public void saveMeRequest(MERequest request) throws MetadataEnhancementException;

	/**
	 * Takes the numeric request id as a boxed Long and narrows the request's cached results to one
	 * provider name.
	 */
	public Set<MECacheResult> getMeCacheResults(Long requestId, String providerName)
			throws MetadataEnhancementException;

	public Set<MECacheResult> getMeCacheResults(String requestId) throws MetadataEnhancementException;

	public Collection<Long> getMeCacheResultsProfileIds(String requestId) throws MetadataEnhancementException;

	public List<MERequest> getMeRequests() throws MetadataEnhancementException;

	public Set<MESubsProfile> getMeSubsProfiles(Set<MECacheResult> results);

	public Set<Long> getMeSubsProfileIds(Set<MESubsProfile> profiles);

	public void deleteMeRequest(String requestId);

	public void updateMeRequest(MERequest request);

	public boolean meRequestExists(String requestId);

}

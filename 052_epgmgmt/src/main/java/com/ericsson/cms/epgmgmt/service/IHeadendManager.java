/*
 * Creates, updates and lists headends, overall or per provider, counts a provider's headends and
 * returns an EPG summary string.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Headend;

import java.util.List;

public interface IHeadendManager {
	/**
	 * Get all headends.
	 * 
	 * @return
	 */
	List<Headend> getAllHeadends();

	void create(Headend h);

	void update(Headend h);

	String getEpgSummary();

	List<Headend> getHeadendsByProviderId(String providerId);

	int getTotalHeadendsCount(String providerId);
}

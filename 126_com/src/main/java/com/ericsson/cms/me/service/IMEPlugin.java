/*
 * Contract for a metadata-enhancement plugin: it receives plugin parameters, supported profile
 * parameters and a resource path through setters, has an initialize step, and searches with a
 * SubscriptionProfile to produce CacheResult entries or a CacheResultException.
 */
package com.ericsson.cms.me.service;

import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Interface IMEPlugin.
 */
public interface IMEPlugin {

	public abstract List<CacheResult> search(SubscriptionProfile params) throws CacheResultException;

	public abstract void setPluginParams(Map<String, String> params);

	public abstract void setSupportedProfileParams(Set<String> sDefArr);

	public abstract Set<String> getSupportedProfileParams();

	public void initialize();

	public abstract HashMap<String, Set<Fields>> getECMFFieldMappings();
	
	public void setResourcePath(String resString);

}

/*
 * Declares a metadata enhancement plugin. It is given plugin parameters, supported profile
 * parameters and a resource path, and it can be initialised. It validates subscription profiles,
 * searches for cached results for a profile, and exposes its ECMF field mappings.
 */
package com.ericsson.cms.me.service;

import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IMEPlugin {
    List<CacheResult> search(SubscriptionProfile profile) throws CacheResultException;

    void setPluginParams(Map<String, String> pluginParams);

    void setSupportedProfileParams(Set<String> supportedProfileParams);

    Set<String> getSupportedProfileParams();

    void initialize();

    HashMap<String, Set<Fields>> getECMFFieldMappings();

    void setResourcePath(String resourcePath);

    void validateProfile(SubscriptionProfile profile) throws SubsProfileValidationException;
}

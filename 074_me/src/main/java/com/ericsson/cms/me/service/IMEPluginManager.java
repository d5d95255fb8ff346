/*
 * Lists the loaded JPF plugins, resolves an enhancement plugin by name, and returns a named
 * provider's ECMF field mappings.
 */
package com.ericsson.cms.me.service;

import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.jpf.JPFPlugin;

import java.util.HashMap;
import java.util.Set;

public interface IMEPluginManager {

    Set<JPFPlugin> getJPFPlugins();

    IMEPlugin getMEPlugin(String name) throws MetadataEnhancementException;

    HashMap<String, Set<Fields>> getECMFFieldMappings(String meProviderName) throws MetadataEnhancementException;

}

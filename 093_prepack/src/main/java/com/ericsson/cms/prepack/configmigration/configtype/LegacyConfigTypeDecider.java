/*
 * Classifies files through a map of per-type identifiers: decideConfigType returns the key of the
 * first identifier that accepts the file, or null, while isConfigType asks only the identifier
 * stored for the given type. The map must be injected before either method is called.
 */
package com.ericsson.cms.prepack.configmigration.configtype;

import com.ericsson.cms.prepack.configmigration.configtype.identifier.IConfigTypeIdentifier;
import com.ericsson.cms.prepack.configmigration.exception.ConfigDecideException;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

public class LegacyConfigTypeDecider implements IConfigTypeDecider {

	private static final Logger LOGGER = Logger
			.getLogger(LegacyConfigTypeDecider.class);

	private Map<ConfigurationType, IConfigTypeIdentifier> configTypeIdentifierMap;
	
	@Override
	public ConfigurationType decideConfigType(File file)
			throws ConfigDecideException {
		// Checks run in the injected map's iteration order, so when several identifiers accept a
		// file, such as an AllMatchIdentifier and a pattern one, the map type decides which key
		// wins.
		Iterator<Entry<ConfigurationType, IConfigTypeIdentifier>> iter = getConfigTypeIdentifierMap().entrySet().iterator();
		while(iter.hasNext()){
			Entry<ConfigurationType, IConfigTypeIdentifier> identifierEntry = iter.next();
			boolean identifyResult = false;
			// A failing identifier is logged and counted as no match, so the remaining types are
			// still tried.
			try{
				identifyResult = identifierEntry.getValue().identify(file);
			} catch (ConfigDecideException e){
				LOGGER.warn("Error identifying file: " + file + " as config type: " + identifierEntry.getKey(), e);
			}
			
			if(identifyResult){
				return identifierEntry.getKey();
			}
		}
		return null;
	}

	public Map<ConfigurationType, IConfigTypeIdentifier> getConfigTypeIdentifierMap() {
		return configTypeIdentifierMap;
	}

	public void setConfigTypeIdentifierMap(
			Map<ConfigurationType, IConfigTypeIdentifier> configTypeIdentifierMap) {
		this.configTypeIdentifierMap = configTypeIdentifierMap;
	}

	@Override
	public boolean isConfigType(File file, ConfigurationType configType)
			throws ConfigDecideException {
		// Unlike decideConfigType, exceptions from the identifier propagate here.
		return getConfigTypeIdentifierMap().get(configType).identify(file);
	}

}

/*
 * Builds output paths in a new directory layout: the base location, then the directory mapped to
 * the target type's own target type, then the original file name. With base /cfg, a map entry of
 * conf and file a.xml, the result is /cfg/conf/a.xml. Both properties must be set; a type with no
 * map entry yields the text null as its directory part.
 */
package com.ericsson.cms.prepack.configmigration.configtransformer;

import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.util.Map;

/**
 * 
 * Implementation of IConfigDestinationResolver to specifically resolve the destinations for old 
 * structure to the destinations in new structure
 *
 */
public class NewStructureConfigDestinationResolver implements IConfigDestinationResolver{
	
	private String newConfigFileBaseLocation;
	private Map<ConfigurationType, String> newLocationMap;
	
	public String resolveDestination(File originFile, ConfigurationType toConfigType) {
		return getDestinationForConfigType(toConfigType) + File.separator + originFile.getName();
	}

	@Override
	public String getDestinationForConfigType(ConfigurationType toConfigType) {
		return getNewConfigFileBaseLocation() + File.separator + newLocationMap.get(toConfigType.getTargetConfigType());
	}

	public Map<ConfigurationType, String> getNewLocationMap() {
		return newLocationMap;
	}

	public void setNewLocationMap(Map<ConfigurationType, String> newLocationMap) {
		this.newLocationMap = newLocationMap;
	}

	public String getNewConfigFileBaseLocation() {
		return newConfigFileBaseLocation;
	}

	public void setNewConfigFileBaseLocation(String newConfigFileBaseLocation) {
		this.newConfigFileBaseLocation = newConfigFileBaseLocation;
	}

}

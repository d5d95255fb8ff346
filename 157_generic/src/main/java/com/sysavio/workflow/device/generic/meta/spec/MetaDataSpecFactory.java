/*
 * Builds, from the spec mapping properties, a map from each configured specification's root
 * element name to its field-to-XPath table, and picks the table that matches a parsed document's
 * root element. findMetadataSpec calls loadPropertiesToMap, which stores the alias for each
 * comma-separated name under specification.name and then calls constructSpecificationMap once per
 * remaining field. The properties are reread and the maps rebuilt on every lookup; nothing is
 * cached between calls.
 */
package com.sysavio.workflow.device.generic.meta.spec;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.device.generic.metadata.util.SpecMappingProperties;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class MetaDataSpecFactory {
	
	protected static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MetaDataSpecFactory.class));

	
	private MetaDataSpecFactory() {
		
	}

	public static Map<MetaDataFieldName, String> findMetadataSpec(Document doc) {
		String rootElementName = doc.getDocumentElement().getNodeName();
		
		Map<String, Map<MetaDataFieldName, String>> allSpecificationMap =  loadPropertiesToMap();
		
		Map<MetaDataFieldName, String> metadataSpecMap =  allSpecificationMap.get(rootElementName);
		// The root element name is the HashMap key, so it must match exactly, including case and
		// any namespace prefix.
		if(metadataSpecMap == null) {
			throw new IllegalStateException("No Spec defined for the format of this document, the root element is: " + rootElementName);
		}
		
		return metadataSpecMap;
	}
	
	private static Map<String, Map<MetaDataFieldName, String>> loadPropertiesToMap() {
		String specificationNames = SpecMappingProperties.getInstance().getProperty(SpecMappingProperties.SPECIFICATION_NAME);
		if (StringUtils.isBlank(specificationNames)) {
			throw new IllegalStateException("The entry specification.name is empty in SpecMapping.properties");
		}
		
		Map<String, Map<MetaDataFieldName, String>> allSpecificationMap = new HashMap<>();
		
		// Names are split on commas and trimmed, so "a, b" yields a and b; an empty segment, as in
		// "a,,b", becomes an empty name and is processed like any other.
		List<String> specificationNameList = Stream.of(specificationNames.split(",")).map(String::trim).collect(Collectors.toList());
		for(String specificationName : specificationNameList) {
			EnumMap<MetaDataFieldName, String> specificationMap = new EnumMap<MetaDataFieldName, String>(MetaDataFieldName.class);
			specificationMap.put(MetaDataFieldName.SPECIFICATION_ALIAS, specificationName);
			
			constructSpecificationMap(specificationName, MetaDataFieldName.PROVIDER_ID, specificationMap);
			constructSpecificationMap(specificationName, MetaDataFieldName.PACKAGE_ASSET_ID, specificationMap);
			constructSpecificationMap(specificationName, MetaDataFieldName.PACKAGE_VERB, specificationMap);
			constructSpecificationMap(specificationName, MetaDataFieldName.PACKAGE_MAJOR_VERSION, specificationMap);
			constructSpecificationMap(specificationName, MetaDataFieldName.PACKAGE_MINOR_VERSION, specificationMap);
			
			// Keys take the form <name>.<ROOT_ELEMENT_NAME>; if two specifications share a root
			// element, the later one in the list replaces the earlier.
			String rootElementName = SpecMappingProperties.getInstance().getProperty(specificationName.concat(".").concat(SpecMappingProperties.ROOT_ELEMENT_NAME));
			allSpecificationMap.put(rootElementName, specificationMap);
		}
		
		return allSpecificationMap;
	}
	
	private static void constructSpecificationMap(String specificationName, MetaDataFieldName fieldName, Map<MetaDataFieldName, String> specificationMap) {
		String fieldXpath = SpecMappingProperties.getInstance().getProperty(specificationName.concat(".").concat(fieldName.getPropertyKeyName()));
		// Blank or missing XPaths are left out, so lookups for that field return null rather than
		// an empty string.
		if (StringUtils.isNotBlank(fieldXpath)) {
			specificationMap.put(fieldName, fieldXpath);
		}
	}
}

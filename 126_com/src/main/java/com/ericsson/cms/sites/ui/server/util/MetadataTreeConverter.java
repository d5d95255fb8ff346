package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.sites.ui.client.entities.UiMetadataTree;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds a UI tree from a title UISpecification that keeps only the fields whose full xpath is in
 * the overridable set, plus the branches leading to them.
 */
public class MetadataTreeConverter {
	// Prefix added to the xpaths of the overridable fields
	private static final String ECMF_XPATH_PREFIX = "/ECMFSpec/";
	// Helper for converting local xpaths to full xpaths
	private SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();

	public UiMetadataTree convert(UISpecification uiSpecification, Set<String> msoOverridableFields){
		UiMetadataTree uiMetadataTree = null;
		// The incoming xpaths have no "/ECMFSpec/" prefix. They are prefixed here so they match
		// the full xpaths built below, and a null set becomes empty.
		msoOverridableFields = prefixWithECMF(msoOverridableFields);
		if(uiSpecification != null){
			// Walk TitleConf hierarchy to create metadata tree
			uiMetadataTree = convertTitleConf(null, uiSpecification.getRootTitleConf(), msoOverridableFields);
		}
		return uiMetadataTree;
	}
	
	private Set<String> prefixWithECMF(Set<String> xPaths){
		// The initial capacity only sizes the set, and a null input yields an empty set.
		Set<String> prefixedXPaths = new HashSet<>(xPaths != null ? xPaths.size() : 0);
		if(xPaths != null){
			for(String xPath : xPaths){
				xPath = ECMF_XPATH_PREFIX + xPath;
				prefixedXPaths.add(xPath);
			}
		}
		return prefixedXPaths;
	}
	
	private UiMetadataTree convertTitleConf(UiMetadataTree  parentUiMetadataTree, TitleConf titleConf, Set<String> msoOverridableFields){
		UiMetadataTree uiMetadataTree = null;
		if(titleConf != null){
			uiMetadataTree = new UiMetadataTree();
			uiMetadataTree.setName(titleConf.getName());
			uiMetadataTree.setDisplayName(titleConf.getAlias());
			
			// The full xpath of the TitleConf is the base of the full xpaths of its
			// fields, which are compared against msoOverridableFields.
			String xPath = titleConf.getPath();
			uiMetadataTree.setxPath(xPath);
			
			// For usage when comparing against msoOverridableFields
			String fullXPath = searchSchemaHelper.prepareSelectXpath(xPath, "");
			// Strip [1] so the full xpath matches the form of msoOverridableFields.
			fullXPath = fullXPath.replace("[1]", "");
			
			if(parentUiMetadataTree != null){
				uiMetadataTree.setFullName(parentUiMetadataTree.getFullName() + "." + titleConf.getName());
				uiMetadataTree.setFullDisplayName(parentUiMetadataTree.getFullDisplayName() + "." + titleConf.getAlias());
			}
			else{
				uiMetadataTree.setFullName(titleConf.getName());
				uiMetadataTree.setFullDisplayName(titleConf.getAlias());
			}
			uiMetadataTree.setFullXPath(fullXPath);
			
			// Process metadata variables for the TitleConf
			for(Variable variable : titleConf.getMetadata()){
				// The custom fields are handled through the custom field groups below.
				if("CustomFields".equals(variable.getName())){
					// Skip the variable named CustomFields
					continue;
				}
				
				// Process variable
				UiMetadataTree variableUiMetadataTree = convertVariable(uiMetadataTree, variable, msoOverridableFields);
				if(variableUiMetadataTree != null){
					uiMetadataTree.getChildren().add(variableUiMetadataTree);
				}
			}
			
			// Process custom field groups
			for(CustomFieldGroup customFieldGroup : titleConf.getTitleConfMetadata().customFields.getGroups()){
				if(customFieldGroup.fields != null && !customFieldGroup.fields.isEmpty()){
					String cfgNodeName = "CustomFields";
					String cfgNodeDisplayName = customFieldGroup.displayName;
					// Each group node gets this same relative xpath. Groups are told apart by
					// their full name and display name, not by xpath.
					String cfgNodeXPath = "/Fields/CustomFields"; // xpath of the entire custom fields structure
					
					// Path that contains all of the custom fields for the custom field group
					String cfgNodeFullName = uiMetadataTree.getFullName() + "." + cfgNodeName;
					String cfgNodeFullDisplayName = uiMetadataTree.getFullDisplayName() + "." + cfgNodeDisplayName;
					// The group node takes the TitleConf's full xpath, since the custom-field
					// xpaths below already start at /Fields/CustomFields.
					String cfgNodeFullXPath = uiMetadataTree.getFullXPath();

					// Create the metadata tree node for the custom field group
					UiMetadataTree cfGroupUiMetadataTree = new UiMetadataTree();
					cfGroupUiMetadataTree.setName(cfgNodeName);
					cfGroupUiMetadataTree.setDisplayName(cfgNodeDisplayName);
					cfGroupUiMetadataTree.setxPath(cfgNodeXPath);
					
					cfGroupUiMetadataTree.setFullName(cfgNodeFullName);
					cfGroupUiMetadataTree.setFullDisplayName(cfgNodeFullDisplayName);
					cfGroupUiMetadataTree.setFullXPath(cfgNodeFullXPath);
					
					// Process custom fields
					for(CustomField cf : customFieldGroup.fields){
						// Process custom field
						UiMetadataTree cfUiMetadataTree = convertCustomField(cfGroupUiMetadataTree, cf, msoOverridableFields);
						if(cfUiMetadataTree != null){
							cfGroupUiMetadataTree.getChildren().add(cfUiMetadataTree);
						}
					}
					
					// Add the custom field group node only if it has at least one child
					if(cfGroupUiMetadataTree.getChildren().size() > 0){
						uiMetadataTree.getChildren().add(cfGroupUiMetadataTree);
					}
				}
			}
			
			// Process child TitleConfs
			for(TitleConf childTitleConf : titleConf.getChildren()){
				// Process child TitleConf
				UiMetadataTree childTitleConfUiMetadataTree = convertTitleConf(uiMetadataTree, childTitleConf, msoOverridableFields);
				if(childTitleConfUiMetadataTree != null){
					uiMetadataTree.getChildren().add(childTitleConfUiMetadataTree);
				}
			}
			
			// Ignore TitleConf that does not have a child node except for top-level TitleConf.
			if(parentUiMetadataTree != null && uiMetadataTree.getChildren().size() < 1){
				uiMetadataTree = null;
			}
		}
		return uiMetadataTree;
	}

	private UiMetadataTree convertVariable(UiMetadataTree parentUiMetadataTree, Variable variable, Set<String> msoOverridableFields){
		UiMetadataTree uiMetadataTree = null;
		if(variable != null){
			String variableName = variable.getName();
			String variableDisplayName = variable.getDisplayName();
			String variableXPath = variable.getXPath();
			
			String nodeFullName = variableName;
			String nodeFullDisplayName = variableDisplayName;
			String nodeFullXPath = variableXPath;
			if(parentUiMetadataTree != null){
				nodeFullName = parentUiMetadataTree.getFullName() + "." + variableName;
				nodeFullDisplayName = parentUiMetadataTree.getFullDisplayName() + "." + variableDisplayName;
				// Full xpath is plain concatenation, so variable xpaths must start with "/".
				nodeFullXPath = parentUiMetadataTree.getFullXPath() + variableXPath;
			}

			// First, create the UiMetadataTree
			uiMetadataTree = new UiMetadataTree();
			uiMetadataTree.setName(variableName);
			uiMetadataTree.setDisplayName(variableDisplayName);
			uiMetadataTree.setxPath(variableXPath);
			uiMetadataTree.setFullName(nodeFullName);
			uiMetadataTree.setFullDisplayName(nodeFullDisplayName);
			uiMetadataTree.setFullXPath(nodeFullXPath);
			
			// Next, process Variable based upon its type
			if(variable instanceof SimpleVariable){
				// Don't add simple variables that are not overridable
				if(!msoOverridableFields.contains(nodeFullXPath)){
					uiMetadataTree = null;
				}
			}else if(variable instanceof ComplexVariable){
				// Use the parent's full xpath, so the children's xpaths are appended
				// to it when checking them against msoOverridableFields.
				uiMetadataTree.setFullXPath(parentUiMetadataTree.getFullXPath());

				ComplexVariable complexVariable = (ComplexVariable)variable;
				for(Variable childVariable : complexVariable.getChildren()){
					// Process child variable
					UiMetadataTree childVariableUiMetadataTree = convertVariable(uiMetadataTree, childVariable, msoOverridableFields);
					if(childVariableUiMetadataTree != null){
						uiMetadataTree.getChildren().add(childVariableUiMetadataTree);
					}	
				}
				// Don't include this ComplexVariable if none of its children should be processed
				if(uiMetadataTree.getChildren().size() < 1){
					uiMetadataTree = null;
				}
			}
		}
		return uiMetadataTree;
	}

	private UiMetadataTree convertCustomField(UiMetadataTree parentUiMetadataTree, CustomField customField, Set<String> msoOverridableFields){
		UiMetadataTree uiMetadataTree = null;
		if(customField != null){
			// The name goes in unquoted, so the result must match the overridable entries
			// character for character, e.g.
			// "/Fields/CustomFields/CustomField[@name=rating]/@value".
			String parentXpath = "/Fields/CustomFields/CustomField[@name=" + customField.name + "]";
			String xpath = parentXpath + "/@value";
			
			String nodeName = customField.name;
			String nodeDisplayName = customField.displayName;
			String nodeXPath = xpath;
			
			String nodeFullName = nodeName;
			String nodeFullDisplayName = nodeDisplayName;
			String nodeFullXPath = nodeXPath;
			if(parentUiMetadataTree != null){
				nodeFullName = parentUiMetadataTree.getFullName() + "." + nodeFullName;
				nodeFullDisplayName = parentUiMetadataTree.getFullDisplayName() + "." + nodeFullDisplayName;
				nodeFullXPath = parentUiMetadataTree.getFullXPath() + nodeFullXPath;
			}

			// Don't add custom fields that are not overridable
			if(msoOverridableFields.contains(nodeFullXPath)){
				uiMetadataTree = new UiMetadataTree();
				uiMetadataTree.setName(nodeName);
				uiMetadataTree.setDisplayName(nodeDisplayName);
				uiMetadataTree.setxPath(nodeXPath);
				uiMetadataTree.setFullName(nodeFullName);
				uiMetadataTree.setFullDisplayName(nodeFullDisplayName);
				uiMetadataTree.setFullXPath(nodeFullXPath);
			}
		}
		return uiMetadataTree;
	}
}

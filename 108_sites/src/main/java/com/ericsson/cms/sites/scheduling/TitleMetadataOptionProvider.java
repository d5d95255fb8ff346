/*
 * Builds a tree of Node menu entries from the package UI specification's title configuration,
 * where each TitleConf becomes a group and its metadata variables become leaf items or nested
 * groups. Metadata is first normalized, with custom field groups rebuilt from the conf's custom
 * field definitions. It is then filtered by the job-rule flag, and groups left empty are pruned
 * bottom-up.
 */
package com.ericsson.cms.sites.scheduling;

import com.ericsson.cms.scheduler.Node;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class TitleMetadataOptionProvider {
    public Node getJobRuleMenuOptions() {
		ISpecificationManager specMgr = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
		
		UISpecification uiSpec 		= specMgr.getUISpecification(UISpecification.Type.PACKAGE);
		Node 			rootNode 	= new Node("Title Metadata");
		
		// Passes false, so leaves are kept by isJobRuleParameter rather than isJobParameter; the
		// root conf's group is added even when empty, since pruning only applies to child confs.
		rootNode.addChild(convertTitleConf(uiSpec.getRootTitleConf(), false));
		
		return rootNode;
	}
	
	/**
	 * A child conf is dropped only when its group has no children at all, so a conf with no
	 * matching fields survives if any of its sub-confs survived.
	 */
	private static Node convertTitleConf(TitleConf titleConf, boolean isJobParameter) {
		Node group = createGroup(titleConf, isJobParameter);
		
		for( TitleConf childTitleConf : titleConf.getChildren() ) {
			Node childGroup = convertTitleConf(childTitleConf, isJobParameter);
			
			if( !childGroup.getChildren().isEmpty() ) {
				group.addChild(childGroup);
			}
		}
		
		return group;
	}
	
	private static Node createGroup(TitleConf titleConf, boolean isJobParameter) {
		Node group  = new Node();
		
		// Children are set from the filtered fields here, before convertTitleConf adds any
		// sub-conf groups.
		group.setName(titleConf.getName());
		group.setDisplayName(titleConf.getAlias());
		
		List<Variable> fields = getMetadataFields(titleConf);
		List<Node>	items = filterJobVariable(fields, isJobParameter);
		
		group.setChildren(items);
		return group;	
	}
	
	/**
	 * Complex metadata variables whose XPath contains "/CustomFields" are skipped and replaced by
	 * one synthetic ComplexVariable per CustomFieldGroup. Each replacement is named and displayed
	 * by the group's displayName, and its children come from createCustomFieldVar.
	 */
	private static List<Variable> getMetadataFields(TitleConf titleConf) {
		List<Variable>					fields = new ArrayList<Variable>();
		
		for( Variable variable : titleConf.getMetadata() ) {
			if( (variable instanceof ComplexVariable) && isCustomFieldGroup((ComplexVariable)variable) ) {
				continue;
			}
			
			fields.add(variable);
		}

		for( CustomFieldGroup customFieldGroup : titleConf.getTitleConfMetadata().customFields.getGroups() ) {
			ComplexVariable		fieldGroup = new ComplexVariable();
			List<Variable>		cfFields   = new ArrayList<Variable>();
			
			fieldGroup.setDisplayName(customFieldGroup.displayName);
			fieldGroup.setName(customFieldGroup.displayName);
			// This XPath contains "/CustomFields" but not "/CustomField[", so isCustomField is
			// false for these groups and they are never flattened.
			fieldGroup.setXPath("/CustomFields");
			
			for( CustomField customField : customFieldGroup.fields ) {
				cfFields.add(titleConf.createCustomFieldVar(customField));
			}
			
			fieldGroup.setChildren(cfFields);	
			fields.add(fieldGroup);
		}		
		
		return fields;
	}
	
	/**
	 * Recursive; other Variable subtypes are ignored, and a complex variable whose filtered
	 * children are all gone adds nothing.
	 */
	private static List<Node> filterJobVariable(List<Variable> vars, boolean isJobParameter) {
		List<Node>    items = new ArrayList<Node>();
		
		for( Variable variable : vars ) {
			if( variable instanceof SimpleVariable ) {
				if( isJobParameter ) {
					if( ((SimpleVariable)variable).isJobParameter() ) {
						items.add(createItem(variable));
					}
				} else {
					if( ((SimpleVariable)variable).isJobRuleParameter() ) {
						items.add(createItem(variable));
					}
				}
			} else if( variable instanceof ComplexVariable )  {
				List<Node> variableChildItems = filterJobVariable(((ComplexVariable)variable).getChildren(), isJobParameter);
				
				if( !variableChildItems.isEmpty() ) {
					Node variableGroup = new Node();
					
					// A custom field with exactly one surviving child is flattened. If such a
					// variable had two children and only one passed the flag, that leaf is added
					// at this level instead of inside a one-item group.
					if( (variableChildItems.size() == 1) && isCustomField((ComplexVariable)variable) ) {
						items.add(variableChildItems.get(0));
					} else {
						variableGroup.setDisplayName(variable.getDisplayName());
						// Group nodes carry a null name, so only leaf items carry an XPath as
						// their name.
						variableGroup.setName(null);
						variableGroup.setChildren(variableChildItems);
						
						items.add(variableGroup);
					}
				}
			}
		}
		
		return items;
	}
	
	private static Node createItem(Variable variable) {
		Node item = new Node();
		
		item.setDisplayName(variable.getDisplayName());
		item.setName(variable.getXPath());
		
		return item;
	}
	
	private static boolean isCustomFieldGroup(ComplexVariable variable) {
		return variable.getXPath().contains("/CustomFields");
	}
	
	private static boolean isCustomField(ComplexVariable variable) {
		return variable.getXPath().contains("/CustomField[");
	}
}

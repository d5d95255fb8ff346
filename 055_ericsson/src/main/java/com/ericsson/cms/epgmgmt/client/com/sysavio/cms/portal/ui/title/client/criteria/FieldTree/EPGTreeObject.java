/*
 * Wraps one field definition so it can be the user object of a criteria tree node, and answers
 * display, type and capability questions from that definition. Simple definitions give their data
 * type and suggested values. Complex ones report a null data type, no actions, no suggested values
 * and no criteria types. Options named isAllowAsCriteria or isAllowAsPredicate, in any letter
 * case, are filtered out. hasSuggestedValues and getSuggestedValues apply the same filter, so a
 * list holding only those two options counts as empty.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.CriteriaType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EPGTreeObject implements IFieldTreeObject {

	/**
	 * Set once by the constructor; every answer below is derived from it, and whether it is
	 * complex or simple decides most of them.
	 */
	private UIFieldDefinition fieldDefinition;

	public EPGTreeObject(UIFieldDefinition fieldDefinition) {
		this.fieldDefinition = fieldDefinition;
	}

	public String getSimpleDisplayName() {
		return this.fieldDefinition.getDisplayName();
	}

	public String getFullDisplayName() {
		return "EPG." + this.fieldDefinition.getDisplayName();
	}

	public Collection<UIValueOption> getSuggestedValues() {
		
		List<UIValueOption> result = null;
		// Guarding on hasSuggestedValues means the cast below runs only for simple definitions;
		// both branches return a list, never null.
		if(hasSuggestedValues())
		{	
			result = new ArrayList<UIValueOption>();
			
			List<UIValueOption> initList = ((UISimpleFieldDefinition) fieldDefinition).getSuggestedValues();
			// Remove isAllowAsCriteria and isAllowAsPredicate from the options list
			if ((initList!=null) && (initList.size() > 0))
			{
				for (UIValueOption uiValueOption : initList) 
				{
					// Names are compared ignoring case, so isallowascriteria is removed too; each
					// option's getName() must be non-null here.
					if ((!uiValueOption.getName().equalsIgnoreCase("isAllowAsCriteria")) &&
						(!uiValueOption.getName().equalsIgnoreCase("isAllowAsPredicate")) 
					)
					{
						result.add(uiValueOption);
					}			
				}	
			}
		}
		else result = new ArrayList<UIValueOption>();
		return result;
	}

	public UIFieldType getFieldType() {
		return UIFieldType.EPG;
	}

	public UIFieldDataType getDataType() {
		UIFieldDataType result = null;
		// Any definition that is not complex is assumed to be simple, so another subclass would
		// make the cast fail; a null result tells supportsSuggestValues to refuse.
		if(this.fieldDefinition instanceof UIComplexFieldDefinition)
			result = null;
		else result = ((UISimpleFieldDefinition) fieldDefinition).getDatatype();
		return result;
	}

	public boolean supportsActions() {
		return (this.fieldDefinition instanceof UIComplexFieldDefinition) ? false : true;
	}

	public boolean hasSuggestedValues() {
		boolean result = false;
		if(this.fieldDefinition instanceof UISimpleFieldDefinition)
		{	
			List<UIValueOption> values = ((UISimpleFieldDefinition) fieldDefinition).getSuggestedValues();
			if(values != null && values.size() > 0)
			{
				// Remove isAllowAsCriteria and isAllowAsPredicate from the options list
				
				List<UIValueOption> initList = ((UISimpleFieldDefinition) fieldDefinition).getSuggestedValues();
 				List<UIValueOption> finalList = new ArrayList<UIValueOption>();
 			
				for (UIValueOption uiValueOption : initList) {
					if ((!uiValueOption.getName().equalsIgnoreCase("isAllowAsPredicate")) &&
						(!uiValueOption.getName().equalsIgnoreCase("isAllowAsCriteria")) 
					) finalList.add(uiValueOption);				}	
				
				// True when at least one option survives the filter: options isAllowAsCriteria and
				// Yes give true, but isAllowAsCriteria alone gives false.
				result = (finalList.size()) > 0 ? true : false;				
			}	
			return result;	
		}	
		else return false;
	}

	public boolean supportsOther() {
		return true;
	}

	/**
	 * getDataType() is null for complex definitions, so this returns false for them.
	 */
	public boolean supportsSuggestValues() {
		if (getDataType() == null) return false;
		// Has Suggested Values & data type == integer, float or string
		boolean supportedDataType = getDataType().getName().equals("integer") || getDataType().getName().equals("float") || getDataType().getName().equals("string") ? true : false;
		return  supportedDataType && hasSuggestedValues();
	}
	
	public boolean supportsRHSField() {
		return true;
	}

	public boolean supportsCriteriaType(CriteriaType critType, UiCriteriaMode critMode) {
		// In SERIES mode, or for a complex definition, no criteria type is supported whatever
		// critType is.
		if (critMode.equals(UiCriteriaMode.SERIES) || this.fieldDefinition instanceof UIComplexFieldDefinition) {
			return false;
		}
		// Condition RHS and action LHS always pass, condition LHS follows supportsActions, and the
		// generic slots are refused.
		switch (critType) {
		case RULE_CONDITION_LHS_EPG: return supportsActions();
		case CONDITION_RHS_EPG: return true;
		case ACTION_LHS_EPG: 	
			// EPG fields are allowed on the left hand side of the rule action
			return true;						
		case ACTION_RHS: return false;
		case SEARCH_CONDITION_LHS: return false;	
		case RULE_CONDITION_LHS: return false;
		default: return false;
		}
	}

	public boolean supportsMatched() {
		return false;
	}

	public UIFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}

	public String getAssetType() {
		return "EPG";
	}

	public String getField() {
		return this.fieldDefinition.getXPath();
	}

}

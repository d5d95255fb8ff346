/*
 * Declares what a node of the criteria field tree exposes: display names, the field identifier and
 * asset type, data type and suggested values. It also declares capability checks that tree
 * builders consult when deciding which fields to show. supportsCriteriaType takes both the
 * criteria slot and the mode, so one field can be offered in some contexts and hidden in others.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.CriteriaType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.Collection;

public interface IFieldTreeObject {
	public String getSimpleDisplayName();
	public String getFullDisplayName();
	public Collection<UIValueOption> getSuggestedValues();
	public UIFieldType getFieldType();
	public UIFieldDataType getDataType();
	public boolean supportsActions();
	public boolean hasSuggestedValues();
	public boolean supportsOther();
	public boolean supportsSuggestValues();
	public boolean supportsCriteriaType(CriteriaType critType, UiCriteriaMode critMode);
	public boolean supportsMatched();	
	public String getAssetType();
	public String getField();
}

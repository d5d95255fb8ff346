/*
 * Contract for one node of a field tree used to build search criteria: its display names, field
 * and data type, suggested values, and flags saying which editing features the node allows.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.Collection;

public interface IFieldTreeObject {

    public String getSimpleDisplayName();

    public String getFullDisplayName();

    /**
     * EPGTreeObject returns an empty list rather than null when hasSuggestedValues is false.
     */
    public Collection<UIValueOption> getSuggestedValues();

    public UIFieldType getFieldType();

    public UIFieldDataType getDataType();

    public boolean supportsActions();

    public boolean hasSuggestedValues();

    public boolean supportsOther();

    /**
     * In EPGTreeObject this needs both a supported data type and hasSuggestedValues.
     */
    public boolean supportsSuggestValues();

    public boolean supportsCriteriaType();

    public boolean supportsMatched();

    public String getAssetType();

    public String getField();
    
    public UIFieldDefinition getFieldDefinition();
}

/*
 * Extends the base operators for complex data types: when the field is an asset that supports
 * files, MISSINGCONTENT is appended to the list the superclass builds.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

/**
 * Contains operators to use when searching any fields. 
 */
public class SearchOperator extends BaseOperator {

    @Override
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        // Cast to SoArrayList, whose add may skip MISSINGCONTENT for fields that do not support
        // other values.
        SoArrayList result = (SoArrayList) super.complexDataType(obj);
        if (obj instanceof AssetTreeObject) {
            AssetTreeObject ato = (AssetTreeObject) obj;
            if (ato.supportsFiles()) {
                result.add(MISSINGCONTENT);
            }
        }
        return result;
    }
}

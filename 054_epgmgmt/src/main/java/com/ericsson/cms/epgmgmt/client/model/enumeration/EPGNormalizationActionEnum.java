/*
 * Lists the normalization actions, and through supportDataType tells which field data types each
 * action can apply to by matching the type's name against fixed strings.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.google.gwt.user.client.rpc.IsSerializable;

public enum EPGNormalizationActionEnum implements IsSerializable {
    Append,
    Prefix,
    Replace,
    LTrim,
    RTrim,
    UseExpression,
    CopyTo,
    DateAdd,
    DateSub,
    NumberAdd,
    NumberSub,
    Update;
    
    /**
     * The date actions need "date", the text actions need "string", and the number actions accept
     * "integer" or "float". CopyTo and Update return true without reading dataType, so only they
     * tolerate a null argument. Matching is case-sensitive, so "String" is rejected.
     */
    public boolean supportDataType(UIFieldDataType dataType) {
        switch (this) {
            case DateAdd:
            case DateSub:
                return "date".equals(dataType.getName());

            case Append:
            case Prefix:
                return "string".equals(dataType.getName());
                
            case Replace:
            case LTrim:
            case RTrim:
            case UseExpression:
                return "string".equals(dataType.getName());
                
            case CopyTo:
            case Update:
                return true;
                
            case NumberAdd:
            case NumberSub:
                return "integer".equals(dataType.getName()) || "float".equals(dataType.getName());             
            default:
                break;
        }
        
        return false;
    }
}

/*
 * Wraps one field definition for a field tree and always reports it as field type EPG with asset
 * type "EPG". Behaviour splits on the definition's class: complex definitions give a null data
 * type and allow neither actions nor a criteria type, while other definitions are cast to the
 * simple type to reach their data type and suggested values. Every route to suggested values
 * passes through getSuggestedValueByName, which drops options named isAllowAsPredicate or
 * isAllowAsCriteria, so a list holding only those names counts as having no suggestions.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EPGTreeObject implements IFieldTreeObject {

  private UIFieldDefinition fieldDefinition;

  public EPGTreeObject(UIFieldDefinition fieldDefinition) {
    super();
    this.fieldDefinition = fieldDefinition;
  }

  public String getSimpleDisplayName() {
    return fieldDefinition.getDisplayName();
  }

  public String getFullDisplayName() {
    // The parent must not be null; a field "Title" under a parent shown as "Program" gives
    // "EPG.Program.Title".
    return "EPG." + fieldDefinition.getParent().getDisplayName() + "." + fieldDefinition.getDisplayName();
  }

  public Collection<UIValueOption> getSuggestedValues() {
    if (!hasSuggestedValues()) {
      return new ArrayList<UIValueOption>();
    }
    // The cast can't fail here, because hasSuggestedValues returns false for anything that is not
    // a UISimpleFieldDefinition.
    return getSuggestedValueByName(((UISimpleFieldDefinition) fieldDefinition).getSuggestedValues());
  }
  

  public UIFieldType getFieldType() {
    return UIFieldType.EPG;
  }

  public UIFieldDataType getDataType() {
    // Anything that is not complex is treated as simple, so the cast assumes just those two kinds
    // of definition.
    return (fieldDefinition instanceof UIComplexFieldDefinition) ? null : ((UISimpleFieldDefinition) fieldDefinition)
        .getDatatype();
  }

  public boolean supportsActions() {
    return !(fieldDefinition instanceof UIComplexFieldDefinition);
  }

  public boolean hasSuggestedValues() {
    if (!(fieldDefinition instanceof UISimpleFieldDefinition)) {
      return false;
    }
    List<UIValueOption> values = ((UISimpleFieldDefinition) fieldDefinition).getSuggestedValues();
    if (values == null || values.isEmpty()) {
      return false;
    }
    // Example: options named "isAllowAsPredicate" and "ISALLOWASCRITERIA" make a non-empty list,
    // but both are filtered out, so this returns false.
    if (getSuggestedValueByName(values).isEmpty()) {
          return false;
    }
    
    return true;
  }

  private static List<UIValueOption> getSuggestedValueByName(List<UIValueOption> originValues) {
    List<UIValueOption> result = new ArrayList<UIValueOption>();
      for(UIValueOption uiValueOption : originValues) {
          // Names are compared ignoring case, and each option needs a non-null name; the kept
          // options stay in their original order.
          if(!uiValueOption.getName().equalsIgnoreCase("isAllowAsPredicate") && !uiValueOption.getName().equalsIgnoreCase("isAllowAsCriteria")) {
              result.add(uiValueOption);
          }
      }
      return result;
  }
  
  public boolean supportsOther() {
    return true;
  }

  public boolean supportsSuggestValues() {
      // getDataType is null for complex definitions, so they give false. Data type names are
      // compared with case.
      if (getDataType() == null) {
          return false;
      }
      // Only these three names allow suggestions, so a type named "date" gives false even when
      // options exist.
      boolean supportedDataType = getDataType().getName().equals("integer") || getDataType().getName().equals("float") || getDataType().getName().equals("string"); 
    return supportedDataType && hasSuggestedValues();
  }

  public boolean supportsRHSField() {
    return true;
  }

  public boolean supportsCriteriaType() {
    return !(fieldDefinition instanceof UIComplexFieldDefinition);
  }

  public String getAssetType() {
    return "EPG";
  }

  public String getField() {
    return fieldDefinition.getFieldId();
  }
  
  public boolean supportsMatched() {
    return false;
  }
  
  public UIFieldDefinition getFieldDefinition() {
    return fieldDefinition;
  }

}

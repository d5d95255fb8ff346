/*
 * Flags a title whose director's name is too long. It splits the TITLE asset's Source tree per
 * source entry using FieldTreeHelper. In each entry it reads first name, last name and role. It
 * returns true as soon as a DIRECTOR entry's combined first and last name lengths exceed 35.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirectorNameValidation implements CustomValidationRule
{
    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title)
    {
        List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath("TITLE", FieldTreeHelper.SOURCE));

        for (FieldTree source : fieldTrees) {
            List<Field> fields = source.depthFirstTraversal();

            // Empty defaults mean a missing name part adds 0 to the length; repeated name fields
            // keep the last value.
            String firstName = "";
            String lastName = "";
            boolean isDirector = false;

            for (Field f : fields) {
                if (f.getTtvXPath().equals(FieldTreeHelper.FIRST_NAME)) {
                    firstName = f.getValue();
                } else if (f.getTtvXPath().equals(FieldTreeHelper.LAST_NAME)) {
                    lastName = f.getValue();
                } else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME) && f.getValue().equals(FieldTreeHelper.DIRECTOR)) {
                    isDirector = true;
                }
            }

            // Example: a 20-character first name and a 16-character last name give 36 and fail; 35
            // passes. The separating space is not counted.
            if (isDirector && (lastName.length() + firstName.length() > 35)) {
                // Returns on the first offending director, so later sources are not examined.
                return true;
            }
        }
        return false;
    }

    @Override
    public String getName(Locale locale) 
    {
        return NameLookup.lookupValue("directorNameValidation", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) 
    {
      return new ArrayList<CustomRuleParameter>();
    }
}

/*
 * Flags a title whose actors' display names are too long in total. It splits the TITLE asset's
 * Source tree into one tree per source entry using FieldTreeHelper. In each entry it finds the
 * contact display name and whether the role name is ACTOR. It returns true, meaning the check
 * failed, when the summed display-name lengths of actor entries exceed 1024.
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

public class ActorNameValidation implements CustomValidationRule
{
    private static final String ACTOR = "ACTOR";
    private static final String DISPLAY_NAME = "/tns:Fields/tns:Source/tns:Contact/tns:DisplayName";

    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title)
    {
        // Splitting first lets each traversal see one source's fields only, so a role is never
        // paired with another source's name.
        List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath("TITLE", FieldTreeHelper.SOURCE));

        int totalLength = 0;

        for (FieldTree source : fieldTrees) {
            List<Field> fields = source.depthFirstTraversal();

            boolean isActor = false;
            // Defaults to empty, so an actor with no display name adds 0; if several display names
            // appear, the last one wins.
            String displayName = "";

            for (Field f : fields) {
                if (f.getTtvXPath().equals(DISPLAY_NAME)) {
                    displayName = f.getValue();
                } else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME) && f.getValue().equals(ACTOR)) {
                    isActor = true;
                }
            }
            if (isActor) {
                // Lengths accumulate across all actor sources rather than being checked per
                // source.
                totalLength += displayName.length();
            }
        }
        // Example: three actors with 400-character names total 1200 and fail; a total of exactly
        // 1024 passes.
        return totalLength > 1024;
    }

    @Override
    public String getName(Locale locale) 
    {
        return NameLookup.lookupValue("actorNameValidation", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) 
    {
      return new ArrayList<CustomRuleParameter>();
    }
}

/*
 * Flags a title whose chapter values on the TITLE asset total more than 1024 characters. The check
 * is delegated entirely to FieldSizeCheckHelper.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChapterSizeCheck implements CustomValidationRule
{
    private static final String CHAPTER = "/tns:Fields/tns:Chapter";

    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title) 
    {
        // Sums the lengths of every chapter field value on the TITLE asset; returns true once that
        // sum passes 1024.
        FieldSizeCheckHelper sizeHelper = new FieldSizeCheckHelper(title,  "TITLE", CHAPTER, 1024);
        return sizeHelper.runCheckSize();
    }

    @Override
    public String getName(Locale locale) 
    {
        return NameLookup.lookupValue("chapterSizeCheck", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) 
    {
        return new ArrayList<CustomRuleParameter>();
    }
}

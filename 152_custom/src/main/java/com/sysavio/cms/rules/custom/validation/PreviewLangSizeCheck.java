/*
 * Flags a title whose language values on the PREVIEW asset total more than 1024 characters. The
 * check is delegated entirely to FieldSizeCheckHelper.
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

public class PreviewLangSizeCheck implements CustomValidationRule
{

    /**
     * Same xpath as MovieLangSizeCheck; only the asset type differs.
     */
    private static final String PREVIEW_LANG			  = "/tns:Fields/tns:Language/@value";

    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title) {
        // Returns true once the summed value lengths pass 1024; no matching fields passes.
        FieldSizeCheckHelper sizeHelper = new FieldSizeCheckHelper(title,  "PREVIEW", PREVIEW_LANG, 1024);
        return sizeHelper.runCheckSize();
    }

    //PREVIEW LANG
    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("previewLangSizeCheck", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<CustomRuleParameter>();
    }


}

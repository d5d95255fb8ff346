/*
 * Flags a title whose subtitle-language values on the PREVIEW asset total more than 1024
 * characters. The check is delegated entirely to FieldSizeCheckHelper.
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

public class PreviewSubTitleLang implements CustomValidationRule{


    /**
     * Same xpath as MovieSubtitleLangSizeCheck; only the asset type differs.
     */
    private static final String PREVIEW_SUB_LANG		= "/tns:Fields/tns:SubTitleLanguage/@value";


    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title) {
        // Returns true once the summed value lengths pass 1024; no matching fields passes.
        FieldSizeCheckHelper sizeHelper = new FieldSizeCheckHelper(title,  "PREVIEW", PREVIEW_SUB_LANG, 1024);
        return sizeHelper.runCheckSize();
    }

    //PREVIEW SUBTITLE LANG
    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue("previewSubLangSizeCheck", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        return new ArrayList<CustomRuleParameter>();
    }

}

/*
 * Checks that a title's encryption record refers to its movie asset. It reads the identifier from
 * the MOVIE asset and the encrypted asset identifier from the ENCRYPTED asset. It returns false
 * when there is no encryption identifier. When there is exactly one of each, it returns true only
 * if they differ. Any other count returns true.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CheckAssetEncrypted implements CustomValidationRule 
{
    private static final String ENCRYPTED_XPATH = "/tns:Fields/tns:Encryption/tns:Asset/tns:Identifier/tns:Id";
    private static final String ASSETID_XPATH   = "/tns:Fields/tns:Identifier/tns:Id";

    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title)
    {
        // The two identifiers come from different asset types of the same title.
        List<Field> assetId_fields = title.getAsset().getAllFieldsForXpath("MOVIE", ASSETID_XPATH);
        List<Field> encrpy_fields = title.getAsset().getAllFieldsForXpath("ENCRYPTED", ENCRYPTED_XPATH);
        
        // With no encryption identifier there is nothing to compare, so the check passes.
        if (encrpy_fields.size() == 0) return false;
        
        // Only a one-to-one pairing is compared; the equals call is case-sensitive and has no
        // trimming.
        if ( (assetId_fields.size() == 1) && (encrpy_fields.size() == 1) ) {
            String assetId         = assetId_fields.get(0).getValue();
            String asssetEncrypted = encrpy_fields.get(0).getValue();
            return !(asssetEncrypted.equals(assetId));
        }
        else {
        	// Reached when the movie ID is missing or either side has more than one value; both
        	// cases are reported as failures.
        	return true;
        }
    }

    @Override
    public String getName(Locale locale)
    {
        return NameLookup.lookupValue("checkAssetEncrypted", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale)
    {
      return new ArrayList<CustomRuleParameter>();
    }
}

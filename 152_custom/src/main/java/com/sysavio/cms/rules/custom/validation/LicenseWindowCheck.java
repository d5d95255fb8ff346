/*
 * Flags a title whose licensing window ends before it starts. It reads the window start and end
 * fields from the TITLE asset. It compares them only when exactly one of each exists and both
 * parse as dates. Any other case passes.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LicenseWindowCheck implements CustomValidationRule
{
    private static final String LIC_WINDOW_START = "/tns:Fields/tns:Rights/tns:LicensingWindowStart";
    private static final String LIC_WINDOW_END   = "/tns:Fields/tns:Rights/tns:LicensingWindowEnd";


    @Override
    public boolean evalulteCriteria(Map<String, Object> parameters, Title title)
    {
        //This method checks if the License Window Start Date is after the Licensing Window End Date



        List<Field> license_Window_Start = title.getAsset().getAllFieldsForXpath("TITLE", LIC_WINDOW_START);
        // Both lookups use the TITLE asset type.
        List<Field> license_Window_End = title.getAsset().getAllFieldsForXpath("TITLE", LIC_WINDOW_END);

        // Multiple or missing window fields are not compared and fall through to false.
        if ((license_Window_Start.size() == 1) && (license_Window_End.size() == 1)) {
            // Checking getParsable before the cast keeps unparseable values from reaching the Date
            // casts below.
            if(( license_Window_End.get(0).getParsable() )  && ( license_Window_Start.get(0).getParsable() )){
                Date start =  (Date)license_Window_Start.get(0).getTypedValue();
                Date end =  (Date)license_Window_End.get(0).getTypedValue();

                // Equal start and end dates give compareTo of 0 and pass; only an end strictly
                // earlier than the start fails.
                return ( end.compareTo(start) < 0 ); //If the license Window start date is after the end date return true (Error) else return false

            }
        }
        // Anything not compared counts as a pass.
        return false;


    }

    @Override
    public String getName(Locale locale)
    {
        return NameLookup.lookupValue("licenseValidation", locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale)
    {
        return new ArrayList<CustomRuleParameter>();
    }
}

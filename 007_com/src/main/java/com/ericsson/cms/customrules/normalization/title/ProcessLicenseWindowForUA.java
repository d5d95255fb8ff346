/*
 * Normalizes a parent title's rights windows from its linked child titles. It reads child title
 * ids from the title asset's ChildTitleLinks custom field and loads each child. From the children
 * it gathers the non-blank license and availability start and end values into four sorted sets. It
 * then writes one value from each set back onto the parent title asset. Four boolean rule
 * parameters decide whether each start takes the greatest or the smallest collected value, and
 * whether each end takes the smallest or the greatest. The result is marked modified only when at
 * least one linked child was found.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

public class ProcessLicenseWindowForUA implements CustomNormalizationRule {

    private static final Logger logger = Logger.getLogger(ProcessLicenseWindowForUA.class);

    private static final String RULE_NAME = "ProcessLicenseWindowForUA";

    /**
     * Keys of the parameter map read in runRule and declared in getParameters. Both places must
     * use the same strings, or the flags silently read as false.
     */
    private static final String PARAM_LATEST_LICENSE_START = "UseLatestLicenseStart";
    private static final String PARAM_EARLIEST_LICENSE_END = "UseEarliestLicenseEnd";
    private static final String PARAM_LATEST_AVAIL_START = "UseLatestAvailabilityStart";
    private static final String PARAM_EARLIEST_AVAIL_END = "UseEarliestAvailabilityEnd";

    /**
     * XPaths of the four rights fields. They are read on each child title asset and overwritten on
     * the parent title asset.
     */
    private static final String LICENSING_WINDOW_START_XPATH = "/Fields/Rights/LicensingWindowStart";
    private static final String LICENSING_WINDOW_END_XPATH = "/Fields/Rights/LicensingWindowEnd";
    private static final String AVAIL_WINDOW_START_XPATH = "/Fields/Rights/AvailabilityWindowStart";
    private static final String AVAIL_WINDOW_END_XPATH = "/Fields/Rights/AvailabilityWindowEnd";

    /**
     * Custom field holding child title identifiers. Each matching field is one link, so a title
     * can list several children.
     */
    private static final String CHILD_TITLE_LINKS_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";

	/**
	 * Uses the first TITLE and the first PACKAGE asset of the title. The package asset is only
	 * checked for null and is not otherwise used. When either is null, all work is skipped and the
	 * result is returned without setModified being called.
	 */
	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
	    logger.info("Running rule: " + RULE_NAME + " for Title " + title.getId());

        RuleResults result = new RuleResults(title);

        //Get Title asset fields
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        Asset pkgAsset = title.getAssets(AssetType.PACKAGE.name()).get(0);

        if( pkgAsset != null && titleAsset != null){
            // Each flag is the parameter's string form passed through BooleanUtils.toBoolean.
            // Values such as "true", "on" or "yes" in any case give true. A missing parameter
            // becomes an empty string and gives false.
            Boolean latestLicStart = BooleanUtils.toBoolean(ObjectUtils.toString(parameters.get(PARAM_LATEST_LICENSE_START)));
            Boolean earliestLicEnd = BooleanUtils.toBoolean(ObjectUtils.toString(parameters.get(PARAM_EARLIEST_LICENSE_END)));
            Boolean latestAvailStart = BooleanUtils.toBoolean(ObjectUtils.toString(parameters.get(PARAM_LATEST_AVAIL_START)));
            Boolean earliestAvailEnd = BooleanUtils.toBoolean(ObjectUtils.toString(parameters.get(PARAM_EARLIEST_AVAIL_END)));

            logger.debug("UseLatestLicenseStart: "+latestLicStart);
            logger.debug("UseEarliestLicenseEnd: "+earliestLicEnd);
            logger.debug("UseLatestAvailabilityStart: "+latestAvailStart);
            logger.debug("UseEarliestAvailabilityEnd: "+earliestAvailEnd);

            List<Title> childTitleList = new ArrayList<Title>();
            // TreeSets keep each value once and in natural String order. So first() is the
            // lexically smallest value, last() is the lexically greatest, and equal values from
            // several children collapse into one.
            TreeSet<String> childLicStartDateSet = new TreeSet<String>();
            TreeSet<String> childLicEndDateSet = new TreeSet<String>();
            TreeSet<String> childAvailStartDateSet = new TreeSet<String>();
            TreeSet<String> childAvailEndDateSet = new TreeSet<String>();

            //Check to see if the current Title/Package has child Titles
            List<Field> childLinkFields = titleAsset.getFields(CHILD_TITLE_LINKS_XPATH);

            //If the current Title/Package has child titles
            if(childLinkFields != null && childLinkFields.size() > 0){
                //Get all child Title objects
                for(Field childTitleField : childLinkFields){
                    // A null field yields an empty id, which is still passed to the lookup.
                    // Children that cannot be found are logged and skipped rather than failing the
                    // rule.
                    String childTitleId = childTitleField != null ? childTitleField.getValue() : "";
                    Title childTitle = TitleManagerHelper.getTitleByIdentifierId(childTitleId);

                    if(childTitle == null){
                        logger.warn("Title not found for package asset id: " + childTitleId);
                    } else{
                        childTitleList.add(childTitle);
                    }
                }

                // Only children that were found count. If no link resolved, this branch is skipped
                // and the title is marked unmodified.
                if(childTitleList != null && childTitleList.size() > 0){
                    //For each child Title, keep track of all license start/end dates and avail start/end dates
                    for(Title subTitle : childTitleList){

                        // Reads the rights fields from the first TITLE asset of each child.
                        Asset subTitleAsset = subTitle.getAssets(AssetType.TITLE.name()).get(0);

                        Field subLicStartDateField = subTitleAsset.getFirstField(LICENSING_WINDOW_START_XPATH);
                        // Blank or whitespace-only values are left out of the set, but the value
                        // stored is the untrimmed original.
                        if(subLicStartDateField != null && subLicStartDateField.getValue() != null && !"".equals(subLicStartDateField.getValue().trim())){
                            String subStartDate = subLicStartDateField.getValue();
                            childLicStartDateSet.add(subStartDate);
                        }

                        Field subLicEndDateField = subTitleAsset.getFirstField(LICENSING_WINDOW_END_XPATH);
                        if(subLicEndDateField != null && subLicEndDateField.getValue() != null && !"".equals(subLicEndDateField.getValue().trim())){
                            String subEndDate = subLicEndDateField.getValue();
                            childLicEndDateSet.add(subEndDate);
                        }

                        Field subAvailStartDateField = subTitleAsset.getFirstField(AVAIL_WINDOW_START_XPATH);
                        if(subAvailStartDateField != null && subAvailStartDateField.getValue() != null && !"".equals(subAvailStartDateField.getValue().trim())){
                            String subStartDate = subAvailStartDateField.getValue();
                            childAvailStartDateSet.add(subStartDate);
                        }

                        Field subAvailEndDateField = subTitleAsset.getFirstField(AVAIL_WINDOW_END_XPATH);
                        if(subAvailEndDateField != null && subAvailEndDateField.getValue() != null && !"".equals(subAvailEndDateField.getValue().trim())){
                            String subEndDate = subAvailEndDateField.getValue();
                            childAvailEndDateSet.add(subEndDate);
                        }
                    }

                    //Set the Title/Package's license and availability start/end dates based on the lists we created and the rule parameters
                    //Lets set the Title/Package's license start & end dates first and then do availability start/end

                    if(latestLicStart){
                        // Example: children with license starts "B" and "D" give "D" when
                        // UseLatestLicenseStart is true and "B" when it is false.
                        titleAsset.updateFieldValue(LICENSING_WINDOW_START_XPATH, childLicStartDateSet.last());
                    } else{
                        //Set to earliest
                        titleAsset.updateFieldValue(LICENSING_WINDOW_START_XPATH, childLicStartDateSet.first());
                    }

                    // Ends are chosen the other way round: a true flag picks first(), the smallest
                    // value, and false picks last(). With ends "C" and "F", true writes "C" and
                    // false writes "F".
                    if(earliestLicEnd){
                        titleAsset.updateFieldValue(LICENSING_WINDOW_END_XPATH, childLicEndDateSet.first());
                    } else{
                        //Set to latest
                        titleAsset.updateFieldValue(LICENSING_WINDOW_END_XPATH, childLicEndDateSet.last());
                    }

                    //Only set the availability fields when the child titles have values for them
                    if(!childAvailStartDateSet.isEmpty()){
                        // Availability start follows the same rule as license start: true picks
                        // the greatest collected value, false the smallest.
                        if(latestAvailStart){
                            titleAsset.updateFieldValue(AVAIL_WINDOW_START_XPATH, childAvailStartDateSet.last());
                        } else{
                            //Set to earliest
                            titleAsset.updateFieldValue(AVAIL_WINDOW_START_XPATH, childAvailStartDateSet.first());
                        }
                    }

                    if(!childAvailEndDateSet.isEmpty()){
                        // As with license end, true picks the smallest collected availability end
                        // and false the greatest.
                        if(earliestAvailEnd){
                            titleAsset.updateFieldValue(AVAIL_WINDOW_END_XPATH, childAvailEndDateSet.first());
                        } else{
                            //Set to latest
                            titleAsset.updateFieldValue(AVAIL_WINDOW_END_XPATH, childAvailEndDateSet.last());
                        }
                    }

                    // Set whenever at least one child was found, even if the written values equal
                    // the ones already present.
                    result.setModified(true);
                }//End of if: This package has child titles
                else{
                    //None of the linked child Titles could be found
                    result.setModified(false);
                }

            } else{
                //This Title/Package does not have any child Titles/Packages.
                result.setModified(false);
            }
            logger.info("Ran Custom normalization rule: " + RULE_NAME);
        }
        return result;
	}

	/**
	 * The display name is looked up from the rule name for the given locale.
	 */
	@Override
	public String getName(Locale locale) {
	    return NameLookup.lookupValue(RULE_NAME, locale);
	}

    /**
     * Declares the four boolean parameters under the keys runRule reads. The labels are fixed
     * English text and do not vary with the locale.
     */
    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
		List<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		crp.add(new CustomRuleParameter(PARAM_LATEST_LICENSE_START, "Use The Latest License Window Start Date", CustomRuleParameter.ParameterDataType.BOOLEAN));
		crp.add(new CustomRuleParameter(PARAM_EARLIEST_LICENSE_END, "Use The Earlist License Window End Date", CustomRuleParameter.ParameterDataType.BOOLEAN));
		crp.add(new CustomRuleParameter(PARAM_LATEST_AVAIL_START, "Use The Latest Availability Window Start Date", CustomRuleParameter.ParameterDataType.BOOLEAN));
		crp.add(new CustomRuleParameter(PARAM_EARLIEST_AVAIL_END, "Use The Earlist Availability Window End Date", CustomRuleParameter.ParameterDataType.BOOLEAN));
        return crp;
    }

}

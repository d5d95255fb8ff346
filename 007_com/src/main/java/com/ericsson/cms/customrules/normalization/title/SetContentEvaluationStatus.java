/*
 * Normalization rule that marks a title's content evaluation as Completed. runRule first gathers
 * the assets flagged To_Be_Handled. It then checks that the title asset's evaluation status is
 * still Pending or InProcess and that its title state is non-empty. Next it examines each handled
 * asset that asks for content evaluation. Only when none of those assets reports an incomplete
 * evaluation is the status overwritten and the result marked modified. Every early exit returns
 * the result without setting the flag.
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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

//This rule sets the title's Content_Evaluation_Status field to Completed once every To_Be_Handled asset with ContentEvaluation = true has completed its content evaluation.
public class SetContentEvaluationStatus implements CustomNormalizationRule {
    private static final String SET_CONTENT_EVALUATION_STATUS = "SetContentEvaluationStatus";
    private static final String FIELD_XPATH_TO_BE_HANDLED = "/Fields/CustomFields/CustomField[@name=To_Be_Handled]/@value";
    private static final String FIELD_XPATH_ASSET_ID = "/Fields/Identifier/Id";
    private static final String TITLE_EVALUATION_STATUS_FIELD = "/Fields/CustomFields/CustomField[@name=Content_Evaluation_Status]/@value";
    private static final String TITLE_TITLE_STATE_FIELD = "/Fields/CustomFields/CustomField[@name=Title_State]/@value";
    private static final String ASSET_EVALUATION_STATUS_FIELD = "/Fields/CustomFields/CustomField[@name=Content_Evaluation_Complete]/@value";
    private static final String NEED_CONTENT_EVALUATION_FIELD = "/Fields/CustomFields/CustomField[@name=ContentEvaluation]/@value";
    /**
     * Statuses from which the title may move to Completed. Matching is exact and case-sensitive,
     * so a title already Completed is left alone.
     */
    private static final String[] EVALUATION_STATUS_VALUES = {"Pending", "InProcess"};
    private static final String COMPLETE_STATUS = "Completed";

    private static final Logger logger = Logger.getLogger(SetContentEvaluationStatus.class);

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(SET_CONTENT_EVALUATION_STATUS, locale);
    }

    /**
     * The rule takes no parameters, so an empty list is returned.
     */
    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        List<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
        return variables;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: SetContentEvaluationStatus for Title " + title.getId());

        RuleResults result = new RuleResults(title);

        // Only the first TITLE asset carries the status fields read and written here.
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        if (titleAsset == null) {
            return result;
        }

        List<Asset> tobeHandledAssets = getAssetsToBeHandled(title);
        if (tobeHandledAssets.isEmpty()) {
            return result;
        }

        Field evaluationStatus = titleAsset.getFirstField(TITLE_EVALUATION_STATUS_FIELD);
        Field titleState = titleAsset.getFirstField(TITLE_TITLE_STATE_FIELD);
        // Both fields must exist on the title asset; if either is missing, the rule stops.
        if (evaluationStatus == null || titleState == null) {
            return result;
        }

        String evaluationStatusVal = evaluationStatus.getValue();
        String  titleStateVal = titleState.getValue();
        logger.info("Title id = "+ title.getId() + ", Content_Evaluation_Status = " + evaluationStatusVal + ", and Title_State = " + titleStateVal);

        if (titleStateVal.isEmpty() || evaluationStatusVal.isEmpty() || !Arrays.asList(EVALUATION_STATUS_VALUES).contains(evaluationStatusVal)) {
            logger.debug("Title id = "+ title.getId() + ", Content_Evaluation_Status update is NOT required");
            return result;
        }

        // Starts true, so when no handled asset has ContentEvaluation set to "true", the title is
        // still marked Completed. Example: asset A (ContentEvaluation "true", complete "true") and
        // asset B (ContentEvaluation "false") give Completed. If A's complete value were "false"
        // or missing, the loop would stop at A and nothing would be written.
        boolean processingDone= true;
        for(Asset origAsset : tobeHandledAssets) {
            // Check if content evaluation is needed for this asset or not
            String contentEvaluationNeeded = getAssetFieldValue(origAsset, NEED_CONTENT_EVALUATION_FIELD);
            // The comparison is exact, unlike the case-insensitive To_Be_Handled check. A value of
            // "TRUE" here therefore counts as no evaluation needed.
            if (!"true".equals(contentEvaluationNeeded)) {
                continue;
            }
            String content_evaluation_complete = getAssetFieldValue(origAsset, ASSET_EVALUATION_STATUS_FIELD);
            logger.info("Title id = " + title.getId() + ", Asset Id =" + getAssetFieldValue(origAsset, FIELD_XPATH_ASSET_ID) + ", content_evaluation_complete = " + content_evaluation_complete);
            // One incomplete asset is enough to keep the status, so the loop stops at the first
            // one.
            if (!"true".equals(content_evaluation_complete)) {
                processingDone = false;
                break;
            }
        }

        if (processingDone) {
            logger.info("Title id = " + title.getId() + ", Setting Content_Evaluation_Status = " + COMPLETE_STATUS);
            titleAsset.updateFieldValue(TITLE_EVALUATION_STATUS_FIELD, COMPLETE_STATUS);
            result.setModified(true);
        }
        logger.info("Ran Custom normalization rule: SetContentEvaluationStatus");

        return result;
    }

    /**
     * Collects the assets from title.getAllAssets(false) whose To_Be_Handled value equals "true",
     * ignoring case. Assets without the field count as not handled.
     */
    private List<Asset> getAssetsToBeHandled(Title title) {

        List<Asset> toBeHandledAssets = new ArrayList<Asset>();
        List<Asset> origAssets = title.getAllAssets(false);
        for (Asset asset : origAssets) {
            Field toBeHandledField;
            String toBeHandledValue = (toBeHandledField = asset.getFirstField(FIELD_XPATH_TO_BE_HANDLED)) != null ? toBeHandledField.getValue() : "";
            if ("true".equalsIgnoreCase(toBeHandledValue)) {
                toBeHandledAssets.add(asset);
            }
        }
        return toBeHandledAssets;
    }

    /**
     * Returns an empty string when the field is absent, so callers can compare the result with
     * "true" without checking the field for null.
     */
    private String getAssetFieldValue(Asset asset, String fieldXpath) {
        Field field = asset.getFirstField(fieldXpath);
        return field == null ? "" : field.getValue();
    }
}

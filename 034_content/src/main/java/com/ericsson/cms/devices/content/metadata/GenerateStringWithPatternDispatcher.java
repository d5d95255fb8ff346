package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.util.ExpressionEvaluater;
import com.ericsson.cms.devices.content.util.PatternParser;
import com.ericsson.cms.prepack.common.pattern.PatternReplacer;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class will substitute all the text in braces with the text corresponding to the Asset.
 * 
 * Possible input: {this is some text AND {SOURCE:/Fields/Identifier/Id} in braces CONCAT {this is some text {AND}
 * {SOURCE:/Fields/Identifier/Name} SOMETHING} like that REPLACE{_,-} great REPLACE{those,these} works CONCAT
 * {DEFAULT_GENERATED_PATH}}
 * 
 * This will be replaced with the value of the fields of the assets represented by their types that are expressed in the
 * braces. So "DEFAULT_GENERATED_PATH", which has no asset type will be handled as the default value and will generate
 * the string based the providerId of the package and the workorder id and the titleID and current date.
 * 
 * contentID:{DEFAULT_GENERATED_PATH}
 */
public class GenerateStringWithPatternDispatcher extends AbstractReadOnlyAssetMessageDispatcher {

    /**
     * Fills result1 to result5 from pattern1 to pattern5, replacing each braced section with asset
     * field values and evaluated expressions.
     */
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GenerateStringWithPatternDispatcher.class));

    private static final String PARENT_ASSET_ID = "parentAssetId";
    private static final String PATTERN = "pattern";
    private static final String RESULT = "result";
    private static final String PATTERN_START_TOKEN = "{";
    private static final String PATTERN_END_TOKEN = "}";
    private static final String PARENT_ASSET = "PARENT";

    private static final String DEFAULT_GENERATED_PATH = "DEFAULT_GENERATED_PATH";
    private static final String PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";

    // number of pattern/result parameter pairs handled per request
    private static final int ACCETPTED_PATTERN_COUNT = 5;

    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
        String parentAssetId = Util.getStringValueTrimmed(request, PARENT_ASSET_ID);
        // A non-numeric parentAssetId throws NumberFormatException. Without one, only PARENT
        // references fail, and only later when they are used.
        Asset parentAsset = parentAssetId == null ? null : title.getAsset(Long.valueOf(parentAssetId));

        IMessageKey origin = request.getOrigin();
        String workOrderId = "";
        if (origin != null) {
            workOrderId = origin.toString();
        }
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        for (int i = 1; i <= ACCETPTED_PATTERN_COUNT; i++) {
            String pattern = Util.getStringValueTrimmed(request, PATTERN + i);

            String result = null;
            if (pattern != null) {
                logger.debug(String.format("pattern : %s before replacement: %s", i, pattern));
                result = generateStringWithPattern(title, asset, parentAsset, pattern, workOrderId);
                logger.debug(String.format("pattern : %s after replacement: %s", i, result));
            }
            // Every result key is always present. An absent pattern gives "" rather than a missing
            // key.
            response.putValue(RESULT + i, result == null ? "" : result);
        }

        return response;
    }

    /**
     * This method will handle all the value replacing and expression evaluation.
     */
    protected String generateStringWithPattern(Title title, Asset asset, Asset parentAsset, String pattern,
            String workOrderId) {
        PatternReplacer replacer = new PatternReplacer() {
            /**
             * This is replacement for the pattern within the braces.
             * 
             * It will first go through the pattern through title object to get the necessary fields, and then evaluate
             * the expressions
             */
            @Override
            protected String getValueToReplace(String patternKey) {

                PatternParser.Pattern finalPattern = PatternParser.parsePattern(patternKey);
                logger.debug(String.format("Get final pattern: %s", finalPattern));

                return parsePatternThroughTitle(finalPattern);
            }

            private String parsePatternThroughTitle(PatternParser.Pattern finalPattern) {
                List<String> assetTypeList = finalPattern.getAssetTypes();
                List<String> fieldNameList = finalPattern.getFieldNames();

                List<String> fieldValueList = new ArrayList<String>();
                // go through the pattern object to parse patterns as fully as possible through title.
                for (int i = 0; i < fieldNameList.size(); i++) {
                    String fieldName = fieldNameList.get(i);
                    String assetType = assetTypeList.get(i);

                    //get the asset based on the pattern type. If there is no asset type, it is default to current asset.
                    Asset assetToFetchField = getAssetByType(assetType, title, asset, parentAsset);

                    //Note: the value can be "" only when there is no such field in the asset. It may not be an error case.
                    //Then it is the case for extensions like regular replace.
                    Field assetField = assetToFetchField.getField(fieldName);
                    if (assetField == null) {
                        if (DEFAULT_GENERATED_PATH.equals(fieldName)) {
                            //Only generate default path when the default path code is added
                            logger.debug("Generate default path");
                            fieldValueList.add(generateDefaultPath(title, workOrderId));
                        } else {
                            // For REPLACE, the field name itself stands in as the value so the
                            // replacement still has text to work on. An empty value would defeat
                            // it.
                            if (finalPattern.getExpressions().contains("REPLACE")) {
                                logger.debug(String.format(
                                        "Return the original value for field %s in REPLACE functions. The pattern is: %s",
                                        fieldName, finalPattern));
                                //Currently convey the field name as its value so that the replacement can still work.
                                //(e.g. What if the file name is "{SOURCE:/Fields/Identifier/Id} is REPLACE{_,-}").
                                //Otherwise for using the field value it cannot work since it will return empty first. 
                                fieldValueList.add(fieldName);
                            } else {
                                logger.debug(String.format("Get empty value for field %s for pattern key: %s ",
                                        fieldName, finalPattern));
                                fieldValueList.add("");
                            }
                        }
                    } else {
                        fieldValueList.add(assetField.getValue());
                    }
                }
                logger.debug(String.format("Get field value list: %s", fieldValueList));
                List<String> expressionList = finalPattern.getExpressions();

                if (expressionList.isEmpty()) {
                    // Without expressions only the first value is used. If the pattern has no
                    // field names, this list is empty and get(0) throws.
                    return fieldValueList.get(0);
                } else {
                    //parse all the expressions and get the result
                    return evaluateExpressions(finalPattern.getExpressions(),
                            fieldValueList.toArray(new String[] {}));
                }
            }
        };

        return replacer.replacePattern(pattern, PATTERN_START_TOKEN, PATTERN_END_TOKEN);
    }

    private Asset getAssetByType(String assetType, Title title, Asset asset, Asset parentAsset) {

        //If there is no asset type, it will return current asset
        if (assetType == null) {
            return asset;
        }

        if (PARENT_ASSET.equals(assetType)) {
            if (parentAsset == null) {
                String errorMsg = String
                        .format("Asset Type is Parent Asset, but the parent Asset is not found for asset type : %s",
                                assetType);
                logger.error(errorMsg);
                // A PARENT reference without a resolvable parent aborts the whole replacement with
                // an unchecked exception.
                throw new IllegalStateException(errorMsg);
            }
            return parentAsset;
        }

        List<Asset> assets = title.getAssets(assetType);
        if (assets.isEmpty()) {
            String errorMsg = String.format("Error when getting asset for asset type: %s", assetType);
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        // When several assets share a type, only the first returned is used.
        return title.getAssets(assetType).get(0);
    }

    /**
     * Builds provider/titleId_<id>/<yyyy-MM-dd>/workorderId_<wo> with the platform file separator.
     * For example, on Unix: "P1/titleId_42/2020-01-31/workorderId_W7". The date comes from the
     * local clock, and a title with no PACKAGE asset throws.
     */
    private String generateDefaultPath(Title title, String workOrderId) {
        StringBuilder builder = new StringBuilder();

        Asset packageAsset = title.getAssets("PACKAGE").get(0);//get the first package

        String providerId = getFieldValue(packageAsset, PROVIDER_ID_XPATH);

        Long titleId = title.getId();
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formater.format(new Date());

        builder.append(providerId).append(File.separator).append("titleId_").append(String.valueOf(titleId))
                .append(File.separator).append(dateString).append(File.separator).append("workorderId_")
                .append(workOrderId);

        return builder.toString();
    }

    /**
     * Applies expressions left to right, feeding each result as the single input to the next. Only
     * the first expression sees all the values. The list passed in is consumed (emptied) as it
     * goes, and unknown expressions are skipped with a warning.
     */
    protected String evaluateExpressions(List<String> expressions, String... values) {
        if (expressions.isEmpty()) {
            return values[0];
        }
        ExpressionEvaluater evaluater = ExpressionEvaluater.findEvaluater(expressions.get(0));
        if (evaluater == null) {
            logger.warn("Can not find evaluator for expression: " + expressions.get(0));

            expressions.remove(0);
            return evaluateExpressions(expressions, values);
        }

        String result = evaluater.evaluate(values);
        expressions.remove(0);
        return evaluateExpressions(expressions, result);
    }

    protected String getFieldValue(Asset asset, String fieldXPath) {

        Field field = getFirstField(asset, fieldXPath);
        String value = field != null ? field.getValue() : null;
        return value != null ? value : "";
    }

    protected Field getFirstField(Asset asset, String fieldXPath) {
        for (Field field : asset.getFields()) {
            if (fieldXPath.equals(field.getTtvXPath()) && isFirstField(field)) {
                return field;
            }
        }
        return null;
    }

    /**
     * A field is the first one when every known index of it is 1.
     */
    private boolean isFirstField(Field field) {
        List<Integer> indices = field.getIndices();
        Integer expectedIndex = 1;

        for (Integer index : indices) {
            if (index != null) {
                if (!index.equals(expectedIndex)) {
                    return false;
                }
            }
        }
        return true;

    }

}

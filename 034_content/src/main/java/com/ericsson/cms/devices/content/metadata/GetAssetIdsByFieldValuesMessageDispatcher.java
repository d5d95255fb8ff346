/*
 * Finds the assets of a title whose values for a list of field xpaths equal a parallel list of
 * expected values, and ACKs with their ids under assetDbIds. Both lists arrive as single strings
 * split on a separator, which defaults to a comma, and each entry is trimmed. A blank xpath or
 * value string gives an ACK with an empty id string. A missing title, or lists of different
 * lengths, give a NACK. The xpaths are rewritten by FieldUtil.constructCustomFieldXpathList, and
 * getAssetFieldValue then reads each asset's first field for each rewritten path.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.cms.device.utilities.FieldUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetAssetIdsByFieldValuesMessageDispatcher extends ContentMessageDispatcher {

    private static final String FIELD_XPATHS = "fieldXpaths";

    private static final String FIELD_VALUES = "fieldValues";

    private static final String ASSET_DB_IDS = "assetDbIds";

    private static final String SEPARATOR = "separator";

    private static final String DEFAULT_SEPARATOR = ",";

    private static final Logger LOGGER = new TitleWoContextLogger(
            Logger.getLogger(GetAssetIdsByFieldValuesMessageDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(
            WorkflowMessage workflowMessage, WorkflowMessage responseWorkflowMessage) throws
            Exception {

        Util.validateRequired(workflowMessage, "titleId");

        long titleId = Util.getLongValue(workflowMessage, "titleId");
        String separator = Util.getStringValueTrimmed(workflowMessage, SEPARATOR);
        String fieldXpaths = Util.getStringValueTrimmed(workflowMessage, FIELD_XPATHS);
        String fieldValues = Util.getStringValueTrimmed(workflowMessage, FIELD_VALUES);
        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(workflowMessage);

        // This check runs before the title lookup, so blank input gets an ACK even for a titleId
        // that does not exist.
        if (StringUtils.isBlank(fieldXpaths) || StringUtils.isBlank(fieldValues)) {
            LOGGER.debug("The input field xpaths or field values is empty.");
            ackResponse.putValue(ASSET_DB_IDS, "");
            return ackResponse;
        }

        Title title = getTitle(titleId);
        if (title == null) {
            String errorMsg = String.format(
                    "Can't find title according to the input title id: %s", titleId);
            LOGGER.error(errorMsg);
            return generateNackMessage(workflowMessage, errorMsg);
        }
        // Pattern.quote makes the separator literal, so "|" or "." split as plain text rather than
        // as a regex. The limit of -1 keeps trailing empty entries: "a,b," yields ["a", "b", ""].
        separator = StringUtils.isBlank(separator) ? DEFAULT_SEPARATOR : separator;
        List<String> fieldXpathList = Stream.of(fieldXpaths.split(Pattern.quote(separator), -1)).map(String::trim)
                .collect(Collectors.toList());
        List<String> fieldValueList = Stream.of(fieldValues.split(Pattern.quote(separator), -1)).map(String::trim)
                .collect(Collectors.toList());
        // The lists are matched by position, so their counts must agree. For example, xpaths "x,y"
        // with values "1" gives 2 against 1 and a NACK.
        if (fieldXpathList.size() != fieldValueList.size()) {
            String errorMsg = "The size of the input field xpaths and field values are not equal";
            LOGGER.error(errorMsg);
            return generateNackMessage(workflowMessage, errorMsg);
        }

        List<String> transformedFieldXpathList =
                FieldUtil.constructCustomFieldXpathList(fieldXpathList);
        List<Asset> assets = (List) title.getAllAssets(false);
        List<String> assetDbIdList = new ArrayList<>();
        for (Asset asset : assets) {
            List<String> targetFieldValueList =
                    transformedFieldXpathList.stream().map(fieldXpath -> getAssetFieldValue(asset,
                            fieldXpath)).collect(Collectors.toList());
            // Matching compares the two lists joined back with the separator rather than element
            // by element. The asset's values are not trimmed, while the expected ones are, so a
            // stored " a" does not equal an expected "a".
            if (String.join(separator, targetFieldValueList).equals(String.join(separator,
                    fieldValueList))) {
                assetDbIdList.add(String.valueOf(asset.getId()));
            }
        }
        // Matching ids are joined with the same separator used for input, giving an empty string
        // when no asset matches.
        ackResponse.putValue(ASSET_DB_IDS,
                assetDbIdList.stream().collect(Collectors.joining(separator)));
        return ackResponse;
    }

    /**
     * Only the first field for the path is read. An absent field yields "", so it matches an empty
     * expected entry such as the trailing one from "a,".
     */
    public String getAssetFieldValue(Asset asset, String fieldXpath) {
        Field field = asset.getFirstField(fieldXpath);
        if (field == null) {
            return "";
        }
        return field.getValue();
    }
}

/*
 * Returns a list of people taken from the participant metadata table of one asset of a title, each
 * as first name, middle name, last name, country and language joined by semicolons.
 * performOperation validates the ids, loads the title and asset, and fails with
 * IllegalStateException when either is missing. getMetadataPersons reads the participant tree, and
 * changeFieldTreeNodeListToMap flattens each row into an xpath-to-value map.
 * constructPaticipantNamesFromMapList turns each map into one string, and the list goes back in an
 * acknowledgement under metadataPersons.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@Deprecated
public class GetMetadataPersonsMessageDispatcher extends ContentMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetMetadataPersonsMessageDispatcher.class));

    private static final String PARTICIPANT_XPATH = "/Fields/Sources/Source";
    private static final String FIRST_NAME_XPATH = "/Fields/Sources/Source/Contact/FirstName";
    private static final String MIDDLE_NAME_XPATH = "/Fields/Sources/Source/Contact/MiddleName";
    private static final String LAST_NAME_XPATH = "/Fields/Sources/Source/Contact/LastName";
    private static final String COUNTRY_XPATH = "/Fields/Sources/Source/Contact/Address/Place/Country";
    private static final String LANGUAGE_XPATH = "/Fields/Sources/Source/Role/Locator/Description/Language/@value";

    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";

    private static final String METADATA_PERSONS = "metadataPersons";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage outgoing) throws Exception {
        Util.validateRequired(message, new String[]{TITLE_ID, ASSET_ID});
        Long titleId = Util.getLongValue(message, TITLE_ID);
        Long assetId = Util.getLongValue(message, ASSET_ID);
        outgoing = WorkflowMessageFactory.createAckMessage(message);

        Title title = getTitle(titleId);
        if (title == null) {
            String errorMsg = String.format("Title(id: %s) doesn't exist, can't find any storefront category names", titleId);
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        Asset asset = title.getAsset(assetId);
        if (asset == null) {
            String errorMsg = String.format("The asset for title %s doesn't exist, can't find any storefront category names", titleId);
            logger.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }

        List<String> metadataPersons = getMetadataPersons(asset);

        outgoing.putValue(METADATA_PERSONS, metadataPersons);

        return outgoing;
    }

    /**
     * Only the first tree returned for the participant xpath is used, and within it the first
     * child of the root is taken as the table whose children are the rows; an empty tree list
     * gives an empty result.
     */
    private List<String> getMetadataPersons(Asset asset) {
        List<FieldTree> fieldTreeList =
                asset.getFieldTreeForXpath(Collections.singletonList(asset.getType()), PARTICIPANT_XPATH);
        if (fieldTreeList.isEmpty()) {
            return Collections.emptyList();
        }
        /* parent node is only one if it's get from the specified xpath */
        List<FieldTreeNode> participantTable = fieldTreeList.get(0).getRootElement().getChildren();

        /* parent node is only one if it's get from the specified xpath */
        List<FieldTreeNode> paticipantRows = participantTable.get(0).getChildren();

        List<Map<String, String>> participantMapList = new ArrayList<>();

        // Each row gets its own map, so values from one participant never leak into another. One
        // output string is produced per row, even when the row has none of the name fields.
        for (FieldTreeNode participantRow : paticipantRows) {
            List<FieldTreeNode> paticipantCellList = participantRow.getChildren();
            Map<String, String> participantMap = new HashMap<>();
            /* This function can only handle fields in paticipantCellList, won't handle participantRow */
            changeFieldTreeNodeListToMap(paticipantCellList, participantMap);
            participantMapList.add(participantMap);
        }

        return constructPaticipantNamesFromMapList(participantMapList);
    }

    /**
     * Walks the nodes depth first, storing each node's field value under its xpath and then
     * recursing into its children; nodes without a field are only descended into. When two fields
     * in one row share an xpath, the one visited later overwrites the earlier value.
     */
    private void changeFieldTreeNodeListToMap(List<FieldTreeNode> fieldTreeNodeList, Map<String, String> categoryMap) {
        for (FieldTreeNode fieldTreeNode : fieldTreeNodeList) {
            Field field = fieldTreeNode.getField();
            if (field != null) {
                categoryMap.put(field.getTtvXPath(), field.getValue());
            }
            List<FieldTreeNode> childrenNodes = fieldTreeNode.getChildren();
            if (childrenNodes != null) {
                changeFieldTreeNodeListToMap(childrenNodes, categoryMap);
            }
        }
    }

    /**
     * Missing parts become empty strings, so every output string has five semicolon-separated
     * slots; a row with only first name Ann and last name Lee gives Ann;;Lee;;.
     */
    private List<String> constructPaticipantNamesFromMapList(List<Map<String, String>> participantMapList) {
        List<String> persons = new ArrayList<>();
        for (Map<String, String> participantMap : participantMapList) {
            String firstName = optString(participantMap.get(FIRST_NAME_XPATH));
            String middleName = optString(participantMap.get(MIDDLE_NAME_XPATH));
            String lastName = optString(participantMap.get(LAST_NAME_XPATH));
            String country = optString(participantMap.get(COUNTRY_XPATH));
            String language = optString(participantMap.get(LANGUAGE_XPATH));
            String person = firstName.concat(";").concat(middleName).concat(";").concat(lastName).concat(";").concat(country).concat(";").concat(language);
            persons.add(person);
        }

        return persons;
    }

    /**
     * Maps null to an empty string, so the concat chain never receives null.
     */
    private String optString(String original) {
        return original == null ? "" : original;
    }
}

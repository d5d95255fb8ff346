/*
 * Reads a table stored in an asset's metadata and returns it as a header list plus one joined
 * string per row. The table is found through the asset's field tree at the requested XPath; each
 * row becomes a map from field XPath to value, the header is the union of all keys, and each row
 * is then joined in header order with a separator. The response is always an ack, and the table
 * values are added only when the title and asset are both found.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Marked deprecated, but still a dispatcher: a request with titleId, assetId and fieldXpath
 * returns tableHead and tableBody.
 */
@Deprecated()
public class GetTitleCategoryValuesMessageDispatcher extends ContentMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleCategoryValuesMessageDispatcher.class));

    /**
     * Request keys; separator is optional and the other three are required by validateRequired.
     */
    public static final String TITLE_ID = "titleId";
    public static final String ASSET_ID = "assetId";
    public static final String FIELD_XPATH = "fieldXpath";
    public static final String SEPARATOR = "separator";

    /**
     * Response keys: tableHead is the list of column XPaths, tableBody the list of joined rows.
     */
    public static final String TABLE_HEAD = "tableHead";
    public static final String TABLE_BODY = "tableBody";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(final WorkflowMessage request, WorkflowMessage response) throws Exception {

        Util.validateRequired(request, TITLE_ID, ASSET_ID, FIELD_XPATH);

        final long titleId = Util.getLongValue(request, TITLE_ID);
        final long assetId = Util.getLongValue(request, ASSET_ID);
        final String fieldPath = Util.getStringValueTrimmed(request, FIELD_XPATH);
        final String separatorValue = Util.getStringValueTrimmed(request, SEPARATOR);
        // A missing or blank separator falls back to ";", since the trimmed value of whitespace is
        // empty.
        final String separator = separatorValue != null && !separatorValue.isEmpty() ? separatorValue : ";";

        Title title = getTitle(titleId);
        // The passed-in response is replaced by a fresh ack, so a title or asset that is not found
        // still yields an ack without table values.
        response = WorkflowMessageFactory.createAckMessage(request);
        //TODO handle error if title or asset are null
        Asset asset = title != null ? title.getAsset(assetId) : null;
        if (asset != null) {

            // Walks from the first matching field tree to its root, then to the root's first
            // child, whose children are the table rows; any step that is absent gives an empty row
            // list.
            List<FieldTreeNode> tableRows = asset.getFieldTreeForXpath(Arrays.asList(asset.getType()), fieldPath).stream()
                    .findFirst()
                    .map(FieldTree::getRootElement)
                    .map(FieldTreeNode::getChildren)
                    .flatMap(root -> root.stream().findFirst().map(FieldTreeNode::getChildren))
                    .orElse(Collections.emptyList());

            // Each row node's children are its cells, turned into one map per row.
            List<Map<String, String>> tableValues = tableRows.stream()
                    .map(FieldTreeNode::getChildren)
                    .map(this::changeFieldTreeNodeListToMap)
                    .collect(Collectors.toList());

            // Collecting into a set merges columns shared by rows and drops null keys; the set
            // fixes one column order that is reused for the head and every row.
            Set<String> headColumnsNames = tableValues.stream()
                    .map(Map::keySet)
                    .flatMap(Set::stream)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            logger.debug("get table head: " + headColumnsNames.stream().collect(Collectors.joining(separator)));

            // Rows are joined by iterating the same set, so cell positions line up with tableHead:
            // rows {A=1,B=2} and {A=3} with ";" give "1;2" and "3;" when the head is [A, B].
            List<String> tableRowsJoin = tableValues.stream()
                    .map(map -> joinColumns(headColumnsNames, map, separator))
                    .collect(Collectors.toList());

            // The check avoids building a log line per row when debug is off.
            if (logger.isDebugEnabled()) {
                tableRowsJoin.forEach( row -> logger.debug("get table row: " + row));
            }

            response.putValue(TABLE_HEAD, new ArrayList<>(headColumnsNames));
            response.putValue(TABLE_BODY, tableRowsJoin);
        }

        return response;
    }

    /**
     * Cells whose node has no field are skipped; the key is the field's TTV XPath and the value
     * its string value.
     */
    private Map<String, String> changeFieldTreeNodeListToMap(List<FieldTreeNode> tableRows) {
        return tableRows.stream()
                .map(FieldTreeNode::getField)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(FieldBase::getTtvXPath, FieldBase::getValue));
    }

    /**
     * A column missing from this row becomes an empty string, so every row has one slot per header
     * column.
     */
    private String joinColumns(Set<String> headColumnsNames, Map<String, String> map, String separator) {
        return headColumnsNames.stream()
                .map(map::get)
                .map(value -> value == null ? "" : value)
                .collect(Collectors.joining(separator));
    }
}

/*
 * Reads a metadata table of an asset and returns one string per table row, holding the values of
 * up to ten requested column xpaths joined by a separator. performAssetOperation receives the
 * title and asset from its parent class and gathers the non-blank columnFieldXpath1 to
 * columnFieldXpath10 parameters in that order. It passes a row formatter to
 * MetadataTableFieldsHelper.getMetadataValuesInParentXpath for the rows under parentXpath. The
 * resulting strings are returned in an acknowledgement under fieldValuesPerRow.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.util.MetadataTableFieldsHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GetMetadataTableValuesMessageDispatcher extends AbstractReadOnlyAssetMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";
    private static final String SEPARATOR = "separator";
    private static final String PARENT_XPATH = "parentXpath";
    private static final String XPATH1 = "columnFieldXpath1";
    private static final String XPATH2 = "columnFieldXpath2";
    private static final String XPATH3 = "columnFieldXpath3";
    private static final String XPATH4 = "columnFieldXpath4";
    private static final String XPATH5 = "columnFieldXpath5";
    private static final String XPATH6 = "columnFieldXpath6";
    private static final String XPATH7 = "columnFieldXpath7";
    private static final String XPATH8 = "columnFieldXpath8";
    private static final String XPATH9 = "columnFieldXpath9";
    private static final String XPATH10 = "columnFieldXpath10";
    /**
     * The fixed order of these parameters decides the column order in each output string.
     */
    private static final List<String> PARAM_XPATH_LIST =
            Collections.unmodifiableList(Arrays.asList(
                    XPATH1, XPATH2, XPATH3, XPATH4, XPATH5, XPATH6, XPATH7, XPATH8, XPATH9, XPATH10
            ));
    private static final String FIELD_VALUES_PER_ROW = "fieldValuesPerRow";

    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
        Util.validateRequired(request, new String[]{TITLE_ID, ASSET_ID, PARENT_XPATH});

        // The default ";" applies only when the separator is null; any other value, even empty or
        // blank such as a tab, is kept as is.
        String separator = request.getValue(SEPARATOR) == null ? ";" : request.getValue(SEPARATOR);

        String rootXpath = Util.getStringValueTrimmed(request, PARENT_XPATH);

        List<String> xpathList = new ArrayList<>();
        // Blank parameters are skipped without leaving a gap, so giving only columnFieldXpath1 and
        // columnFieldXpath3 yields two columns.
        for (String xpathParam : PARAM_XPATH_LIST) {
            String xpath = Util.getStringValueTrimmed(request, xpathParam);
            if (StringUtils.isNotBlank(xpath)) {
                xpathList.add(xpath);
            }
        }

        // At least one column is required; with none, the row formatter below would have nothing
        // to join.
        if (xpathList.isEmpty()) {
            throw new IllegalArgumentException("There must be at least one xpath");
        }

        List<String> fieldValues = MetadataTableFieldsHelper.getMetadataValuesInParentXpath(asset, rootXpath, metadataMap -> {
            StringBuilder stringBuilder = new StringBuilder();

            // A column missing from a row contributes an empty string, which keeps the column
            // positions; with columns A and B, separator ; and a row holding only A=x, the builder
            // holds x;; and is cut to x;.
            for (String xpath : xpathList) {
                stringBuilder.append(metadataMap.getOrDefault(xpath, "")).append(separator);
            }
            // This removes the trailing separator, whatever its length, including an empty one.
            stringBuilder.setLength(stringBuilder.length() - separator.length());
            return stringBuilder.toString();
        });

        WorkflowMessage outgoing = WorkflowMessageFactory.createAckMessage(request);
        outgoing.putValue(FIELD_VALUES_PER_ROW, fieldValues);

        return outgoing;
    }
}

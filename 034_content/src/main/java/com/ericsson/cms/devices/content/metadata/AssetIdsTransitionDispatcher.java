/*
 * Converts asset ids for one title in both directions: database ids become identifier field
 * values, and identifier values become database ids. performOperation checks that titleId is
 * present and loads the title. It then runs each conversion on its own optional list parameter and
 * returns both results in an acknowledgement under outIdList1 and outIdList2. The two conversions
 * are independent, so either input list may be absent.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class AssetIdsTransitionDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String ASSET_DB_IDS = "assetDbIdList";
    private static final String FIELD_IDENTIFIER_IDS = "fieldIdentifierIdList";
    private static final String OUT_IDS1 = "outIdList1";
    private static final String OUT_IDS2 = "outIdList2";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, new String[] { TITLE_ID });
        long titleId = Util.getLongValue(request, TITLE_ID);
        Title title = getTitle(titleId);

        List<String> assetDbIdList = (List<String>) request.getParameterValue(ASSET_DB_IDS);
        List<String> fieldIdentifierIdList = (List<String>) request.getParameterValue(FIELD_IDENTIFIER_IDS);

        // Each input id gives one output entry in the same position, so outIdList1 has the same
        // size as assetDbIdList.
        List<String> outIdList1 = convertDbIds2FieldIds(title, assetDbIdList);
        List<String> outIdList2 = convertFieldIds2DbIds(title, fieldIdentifierIdList);

        response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(OUT_IDS1, outIdList1);
        response.putValue(OUT_IDS2, outIdList2);

        return response; 
    }

    private List<String> convertDbIds2FieldIds(Title title, List<String> assetDbIdList) {
        List<String> fieldIdentifierIdList = new ArrayList<>();
        // A missing list parameter is treated as empty, so the result is an empty list rather than
        // an exception.
        assetDbIdList = (assetDbIdList == null) ? new ArrayList<String>() : assetDbIdList;
        for (String sid : assetDbIdList) {
            // A null entry defaults to "0" before parsing. A non-numeric entry makes parseLong
            // throw NumberFormatException, which ends the operation.
            long lid = Long.parseLong(ObjectUtils.toString(sid, "0"));
            Asset ast = getAsset(title, lid);
            // The identifier is read from the /Fields/Identifier/Id field of the asset found by
            // database id.
            String fieldid = PrepackCommonUtil.nullSafeGetFieldValue(ast, "/Fields/Identifier/Id");
            fieldIdentifierIdList.add(fieldid);
        }
        return fieldIdentifierIdList;
    }

    private List<String> convertFieldIds2DbIds(Title title, List<String> fieldIdentifierIdList) {
        List<String> assetDbIdList = new ArrayList<>();
        fieldIdentifierIdList = (fieldIdentifierIdList == null) ? new ArrayList<String>() : fieldIdentifierIdList;
        // The output can be shorter than the input. For example, with ["A","X","B"] and X unknown,
        // the result is [idOfA, "0"] and B is never looked up.
        for (String sid : fieldIdentifierIdList) {
            Asset ast = PrepackCommonUtil.findAssetByAssetId(title, sid);
            if (null == ast) {
                // An unknown asset id yields "0" and ends the conversion
                assetDbIdList.add("0");
                break;
            }
            long lid = ast.getId();
            assetDbIdList.add(String.valueOf(lid));
        }
        return assetDbIdList;
    }

}

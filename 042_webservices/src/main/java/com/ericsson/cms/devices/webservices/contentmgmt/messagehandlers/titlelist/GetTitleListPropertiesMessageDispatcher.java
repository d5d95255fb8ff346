/*
 * Answers a request for up to eight named metadata properties of one title list, returning each
 * property's value under a matching indexed name in an ack message. The overridden,
 * @Transactional-annotated performOperation passes itself to a static body, which uses the
 * inherited getAssetList and getMetadataValue helpers to load the list and turn each metadata
 * entry into a string.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetTitleListPropertiesMessageDispatcher extends TitleListMessageDispatcher
{

    /**
     * Looks up the requested metadata properties of a title list and returns
     * them as indexed values in an ack message.
     */
    private static final WorkflowMessage performOperationBody(GetTitleListPropertiesMessageDispatcher dispatcher, WorkflowMessage request,
            WorkflowMessage response)
    {
        // Only the list id and the first property name are required; names 2 to 8 may be absent.
        Util.validateRequired(request, TITLELIST_ID, ContentMessageHelper.getIndexedParameterName(PROPERTY_NAME_PREFIX, 1));
        Long id = Util.getLongValue(request, TITLELIST_ID);
        AssetList assetList = dispatcher.getAssetList(id);
        // The response passed in is discarded and replaced by a fresh ack built from the request.
        response = WorkflowMessageFactory.createAckMessage(request);
        // Every one of the eight value slots is written, so a request naming only two properties
        // still gets values 3 to 8 set to empty strings.
        for (int i = 1; i <= 8; i++)
        {
            String parameterName = ContentMessageHelper.getIndexedParameterName(PROPERTY_NAME_PREFIX, i);
            String name = Util.getStringValueTrimmed(request, parameterName);
            // A missing or blank name gives null metadata, which getMetadataValue turns into "".
            AssetListMetadata data = (name != null) ? assetList.getAssetListMetadata(name) : null;
            String value = dispatcher.getMetadataValue(data);
            response.putValue(ContentMessageHelper.getIndexedParameterName(PROPERTY_VALUE_PREFIX, i), value);
        }
        return response;
    }

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception
    {
        return GetTitleListPropertiesMessageDispatcher.performOperationBody(this, request, response);
    }

    private static final String TITLELIST_ID = "titleListId";
    private static final String PROPERTY_NAME_PREFIX = "name";
    private static final String PROPERTY_VALUE_PREFIX = "value";

}

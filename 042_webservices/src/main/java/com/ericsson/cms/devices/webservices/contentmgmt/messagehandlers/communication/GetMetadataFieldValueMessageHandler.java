/*
 * Answers a request for one metadata value of a title. It loads the title through ITitleManager
 * and picks the first asset, under the title's top asset, whose asset type equals the requested
 * itemType. On that asset it evaluates the requested XPath after translating it with getEcmfXPath.
 * The first returned field's raw value is put under fieldValue in a new ack message, or "" when
 * nothing matches. Title and asset failures throw ERR-003, and an exception while reading fields
 * becomes ERR-002.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.metadata.MetadataServiceImpl;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

/**
 * Returns Metadata field information for asset specified
 *
 * @see com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication.CMDeprecatedDispatcher 
 */
@Deprecated
public class GetMetadataFieldValueMessageHandler extends CMDeprecatedDispatcher {

    /**
     * fieldValue is the response key; ttvXPath and itemType are read from the request.
     */
    private static final String FIELD_VALUE    = "fieldValue";
    private static final String TTV_X_PATH     = "ttvXPath";
    private static final String ITEM_TYPE      = "itemType";

    public GetMetadataFieldValueMessageHandler() {
        // Passes this handler's code 01CM32 and description to CMDeprecatedDispatcher.
        super("01CM32", "Get Asset Metadata Value");
    }

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage requestMsg, WorkflowMessage responseMsg) throws Exception {

        validateRequired(requestMsg, "titleId", TTV_X_PATH, ITEM_TYPE);

        // reading request values
        Long titleId = Util.getLongValue(requestMsg, "titleId");
        String ttvXPath = Util.getStringValueTrimmed(requestMsg, TTV_X_PATH);
        // Trimmed before the exact, case-sensitive type comparison below, so " Movie " matches an
        // asset of type Movie.
        String itemType = Util.getStringValueTrimmed(requestMsg, ITEM_TYPE);

        /*
         * GETTING TITLE OBJECT
         * ====================
         */
        ServiceRegistry sReg = ServiceRegistry.getDefault();
        ITitleManager titleMgr = sReg.lookup(ITitleManager.class);
        Title title = null;
        try {
            title = titleMgr.get(titleId);
        } catch (Exception e) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Failed to read the Title from the persistence service, error: ").append(e.getMessage());
            throw new MessageHandlerException("ERR-003", errMsg.toString(), e);
        }

        if (title == null) {
            String errMsg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", errMsg);
        }

        /*
         * GETTING ASSET OBJECT
         * ====================
         */
        Asset group = title.getAsset();
        if (group == null) {
            String errMsg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", errMsg);
        }

        List<Field> fields = null;
        List<Asset> assets = group.getAllAssets(false);
        Asset asset = null;
        boolean assetFound = false;
        // Only the first asset of the requested type is read; later assets of the same type are
        // ignored.
        for (Asset a : assets) {
            if (a.getAssetType().equals(itemType)) {
                assetFound = true;
                asset = a;
                break;
            }
        }

        if (!assetFound) {
            String errMsg = "Did not get an item object of a given itemType.";
            throw new MessageHandlerException("ERR-003", errMsg);
        }

        // getEcmfXPath runs inside the try, so a translation failure is also reported as ERR-002
        // with this fixed message.
        try {
            fields = asset.getAllFieldsForXpath(itemType, getEcmfXPath(ttvXPath));
        } catch (Exception e) {
            String errMsg = "Did not get fields for given XPath. Please check the correctness of XPath.";
            throw new MessageHandlerException("ERR-002", errMsg);
        }

        String fieldValue = "";
        // Only the first field counts, and its getValue result is used rather than the typed
        // value. A null or empty list leaves the value as "".
        if (fields != null && fields.size() > 0) {
            fieldValue = fields.get(0).getValue();
        }

        // preparing response message
        IMessageUID messageUID = requestMsg.getMessageUID();
        IMessageKey messageKey = requestMsg.getKey();
        MessageType messageType = MessageType.ack;
        // A new ack carrying the request's UID and key is returned instead of the responseMsg
        // argument.
        WorkflowMessage respMsg = new WorkflowMessage(messageUID, messageKey, messageType);
        respMsg.putValue(FIELD_VALUE, fieldValue);
        return respMsg;
    }

    /**
     * Translates the request xpath into the ECMF xpath syntax.
     * 
     * @param xpath
     *            String xpath value defined in request.
     * @return String actual xpath that will be used.
     */
    protected String getEcmfXPath(String xpath) {
        // A new MetadataServiceImpl is created on each call and used only for translateXPath.
        MetadataServiceImpl impl = new MetadataServiceImpl();
        String str = impl.translateXPath(xpath);
        return str;
    }

}

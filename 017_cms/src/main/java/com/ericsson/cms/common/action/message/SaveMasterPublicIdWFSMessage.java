/*
 * A request message tagged with MSG_UID_SET_MASTER_PUBLIC_ID, with key names for title, offer and
 * asset ids.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class SaveMasterPublicIdWFSMessage extends GenericActionRequestMessage
{
    /** title ID */
    public static final String PARAM_TITLEID = "titleId"; 
    /** offer ID */
    public static final String PARAM_OFFERID = "offerId";
    /** asset ID */
    public static final String PARAM_ASSET_ID = "assetId";

    private static final long serialVersionUID = -2649858261744137858L;

    public SaveMasterPublicIdWFSMessage(ExecutionContext ec)
    {
        super(new MessageUIDImpl(MessageIDConstants.MSG_UID_SET_MASTER_PUBLIC_ID.toString()), ec);
    }
}

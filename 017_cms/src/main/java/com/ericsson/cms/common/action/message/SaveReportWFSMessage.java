/*
 * A request message tagged with MSG_UID_SAVE_REPORT, with key names for the final and root work
 * order ids.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class SaveReportWFSMessage extends GenericActionRequestMessage
{
    /** final work order ID */
    public static final String PARAM_FINAL_WO_ID = "finalWorkorderId";
    /** root work order ID */
    public static final String PARAM_ROOT_WO_ID = "rootWOId";
   
    private static final long serialVersionUID = 842877273419802509L;

    public SaveReportWFSMessage(ExecutionContext ec)
    {
        // Only the UID differs from the other request messages. The key and origin come from ec's
        // token.
        super(new MessageUIDImpl(MessageIDConstants.MSG_UID_SAVE_REPORT.toString()), ec);
    }
}

/*
 * A request message tagged with MSG_UID_UA_ASSOCIATION_TITLE_CHECKER, with a key name for the
 * request id.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class UATitleAssociationCheckerWFSMessage extends GenericActionRequestMessage
{
    /** request ID */
    public static final String PARAM_REQUEST_KEY = "requestKey";
    
    private static final long serialVersionUID = -2649858261744137856L;

    public UATitleAssociationCheckerWFSMessage(ExecutionContext ec)
    {
        super(new MessageUIDImpl(MessageIDConstants.MSG_UID_UA_ASSOCIATION_TITLE_CHECKER.toString()), ec);
    }
}

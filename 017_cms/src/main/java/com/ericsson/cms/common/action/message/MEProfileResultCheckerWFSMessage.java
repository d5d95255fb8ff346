/*
 * A request message whose UID comes from MSG_UID_ME_PROFILE_RESULT_CHECKER, with key names for a
 * request key and a re-validate flag.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class MEProfileResultCheckerWFSMessage extends GenericActionRequestMessage
{
    /** request ID */
    public static final String PARAM_REQUEST_KEY = "requestKey";
    
    /** re-validate flag */
    public static final String PARAM_REVALIDATE = "reValidate";
  
    private static final long serialVersionUID = -2649858261744137858L;

    public MEProfileResultCheckerWFSMessage(ExecutionContext ec)
    {
        // The enum's toString returns its stored id string, and that string becomes the message
        // UID.
        super(new MessageUIDImpl(MessageIDConstants.MSG_UID_ME_PROFILE_RESULT_CHECKER.toString()), ec);
    }
}

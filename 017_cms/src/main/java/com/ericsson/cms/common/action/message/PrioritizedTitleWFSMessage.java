/*
 * A request message tagged with the MSG_UID_PRIORITIZED_TITLE UID. It declares the payload key
 * names for the priority buy option list, the child title package asset ids, the preferred title
 * and the preferred buy option.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class PrioritizedTitleWFSMessage extends GenericActionRequestMessage
{
    /** Priority buy option list */
    public static final String PRIORITY_BUYOPTION_LIST = "priorityBuyoptionList";
    
    /** Child titles list */
    public static final String CHILD_TITLE_PACKAGE_ASSET_IDS = "childTitlePackageAssetIds";
    
    /** Preferred Title */
    public static final String PREFERRED_TITLE = "preferredTitle";
    
    /** Preferred Buy Option */
    public static final String PREFERRED_BUY_OPTION = "preferredBuyOption";
    
    private static final long serialVersionUID = 743000937183836297L;

    public PrioritizedTitleWFSMessage(ExecutionContext ec)
    {
        // The UID is built from the enum constant's id string. Key and origin still come from ec
        // in the superclass.
        super(new MessageUIDImpl(MessageIDConstants.MSG_UID_PRIORITIZED_TITLE.toString()), ec);
    }
}

package com.ericsson.cms.common.action.message;

/**
 * The UID strings of the request messages. toString returns the raw ID, such as "01AH04", which
 * the subclasses pass to MessageUIDImpl.
 */
public enum MessageIDConstants
{
    /** Message id for save report message */
    MSG_UID_SAVE_REPORT("01AH01"),
    
    /** Message id for UA title association checker */
    MSG_UID_UA_ASSOCIATION_TITLE_CHECKER("01AH02"),
    
    /** Message id for Prioritized title message */
    MSG_UID_PRIORITIZED_TITLE("01AH03"),
    
    /** ME selection validation */
    MSG_UID_ME_PROFILE_RESULT_CHECKER("01AH04"),
    
    /** Set Master Public Id */
    MSG_UID_SET_MASTER_PUBLIC_ID("01AH05");

    /** Message id */
    private String msgId;

    /**
     * Constructor for MessageIDConstants
     * 
     * @param msgUID
     */
    MessageIDConstants(String msgUID)
    {
        // toString returns this value instead of the constant name. Changing an ID changes which
        // messages a handler accepts.
        this.msgId = msgUID;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public String toString()
    {
        return this.msgId;
    }
}

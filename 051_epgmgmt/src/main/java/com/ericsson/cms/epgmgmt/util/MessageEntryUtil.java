/*
 * Collects MessageEntry objects in a list bound to the current thread. Code running on that thread
 * records messages with addMessage or addMessages, a later step on the same thread reads them with
 * getMessages, and cleanupMessages empties the list. getEmailAlertLevel separately maps a log
 * severity to an email alert level.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for message list. Application can store messages into a
 * thread-local list here, to be read later on the same thread.
 */
public class MessageEntryUtil {

	private static Logger logger = LoggerFactory.getLogger(MessageEntryUtil.class);
	
    /**
     * initialValue gives each thread its own empty ArrayList on first access. Nothing here ever
     * sets the value, so get does not return null for this field. A thread that is reused keeps
     * its old entries until cleanupMessages runs.
     */
    private static final ThreadLocal<List<MessageEntry>> LOCAL_MESSAGE_LIST = new ThreadLocal<List<MessageEntry>>() {        
        protected List<MessageEntry> initialValue() {
            return new ArrayList<MessageEntry>();
        }        
    };

    private MessageEntryUtil(){
    }
    
    /**
     * Add a message
     * 
     * @param msgEntry
     */
    public static void addMessage(MessageEntry msgEntry) {
        List<MessageEntry> list = LOCAL_MESSAGE_LIST.get();
        if (list != null) {
            list.add(msgEntry);
        } else {
        	logger.warn("Thread local exchange object does not exist.");
        }
    }

    /**
     * Add a list of messages
     * 
     * @param msgEntrys
     */
    public static void addMessages(List<MessageEntry> msgEntrys) {
        List<MessageEntry> list = LOCAL_MESSAGE_LIST.get();
        if (list != null) {
        	// ArrayList.addAll throws NullPointerException when the argument list is null.
        	list.addAll(msgEntrys);
        } else {
        	logger.warn("Thread local exchange object does not exist.");
        }
    }
    
    public static List<MessageEntry> getMessages() {
        // Returns the thread's live list, not a copy, so changes the caller makes are seen by
        // later calls on this thread.
        return LOCAL_MESSAGE_LIST.get();
    }
    
    /**
     * Clean up messages
     */
    public static void cleanupMessages() {
        List<MessageEntry> list = LOCAL_MESSAGE_LIST.get();
        if (list != null) {
            // The list is cleared rather than removed, so the same list object stays bound to the
            // thread.
            list.clear();
        }
    }
    
    /**
     * Map the PluginLogSeverity to EmailAlertLevelEnum
     * @param logSeverity
     */
    public static EmailAlertLevelEnum getEmailAlertLevel(PluginLogSeverity logSeverity) {   
        // INFO is the result for any severity that has no case below.
        EmailAlertLevelEnum alertLevel = EmailAlertLevelEnum.INFO;
        
        // A null severity throws NullPointerException at the switch.
        switch(logSeverity) {
        case CRITICAL:
            alertLevel = EmailAlertLevelEnum.CRITICAL;
            break;
        case ERROR:
            alertLevel = EmailAlertLevelEnum.ERROR;           
            break;
        case WARNING:
            alertLevel = EmailAlertLevelEnum.WARNING;           
            break;            
        case INFORMATION:
            alertLevel = EmailAlertLevelEnum.INFO;           
            break;
        default:
            break;
        }
        
        return alertLevel;
    }
}

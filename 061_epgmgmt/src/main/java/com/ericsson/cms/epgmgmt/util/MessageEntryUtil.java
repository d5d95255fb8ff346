package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.email.MessageEntry;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Simple helper class holding a thread-local list to exchange MessageEntry
 * objects.
 * 
 */
public class MessageEntryUtil {

	private static Logger logger = Logger.getLogger(MessageEntryUtil.class);

	/**
	 * Each thread must set its own list first. Until then, adds are dropped with a warning. A list
	 * stays bound to its thread until replaced.
	 */
	private static final ThreadLocal<List<MessageEntry>> LOCAL_MESSAGE_LIST = new ThreadLocal<List<MessageEntry>>();

	private MessageEntryUtil() {
	}

	/**
	 * add one MessageEntry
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
	 * add a list of MessageEntry
	 * 
	 * @param msgEntrys
	 */
	public static void addMessages(List<MessageEntry> msgEntrys) {
		List<MessageEntry> list = LOCAL_MESSAGE_LIST.get();
		if (list != null) {
			list.addAll(msgEntrys);
		} else {
			logger.warn("Thread local exchange object does not exist.");
		}
	}

	/**
	 * set thread-local MessageEntry list object
	 * 
	 * @param list
	 */
	public static void setMessageEntryList(List<MessageEntry> list) {
		LOCAL_MESSAGE_LIST.set(list);
	}

}

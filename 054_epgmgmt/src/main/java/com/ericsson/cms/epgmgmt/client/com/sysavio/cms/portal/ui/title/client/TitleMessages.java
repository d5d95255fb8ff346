/*
 * Declares localized message templates; GWT fills each template's placeholders with the method's
 * arguments by position.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.Messages;

/**
 * fordítható stringek
 * 
 */
public interface TitleMessages extends Messages {
	String validLong(String min, String max);
	String invalidField(String field);
	String invalidOperator(String selectedOp);
	String validStringTitle(int value);
	
}

/*
 * Localized message templates; GWT fills each method's arguments into the numbered placeholders of
 * its pattern.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.Messages;

public interface TitleMessages extends Messages
{

    String validLong(String btwn, String btwn2);

    String invalidField(String fieldName);

    String invalidOperator(String fieldName);

}

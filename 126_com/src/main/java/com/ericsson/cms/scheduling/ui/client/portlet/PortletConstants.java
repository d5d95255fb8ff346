/*
 * Portlet labels read through GWT ConstantsWithLookup, so each string can also be fetched by its
 * method name.
 */
package com.ericsson.cms.scheduling.ui.client.portlet;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface PortletConstants extends ConstantsWithLookup {

    String ujPortletHeader();

    String jobName();

    String jobKickOffTime();

}

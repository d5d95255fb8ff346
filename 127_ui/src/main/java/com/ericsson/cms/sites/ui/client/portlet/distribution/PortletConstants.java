/*
 * Localized portlet texts through GWT constants; the lookup variant also fetches entries by method
 * name.
 */
package com.ericsson.cms.sites.ui.client.portlet.distribution;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface PortletConstants extends ConstantsWithLookup {
    String status();

    String portletHeader();

    String portletNoData();

    String distributed();

    String in_progress();

    String failed();
}

/*
 * Localized display strings for the EPG component name and its top menu group.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface EPGComponentConstants extends ConstantsWithLookup {
    String menuItemEPGManager();

    String componentDisplayName();
}

/*
 * Gives the TSTV texts ConstantsWithLookup, so entries can also be fetched by name at run time.
 */
package com.ericsson.cms.ui.tstv.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface TSTVRCSConstants extends ConstantsWithLookup {

}

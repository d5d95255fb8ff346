/*
 * Declares a FocusWidget subclass that adds no members of its own.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.google.gwt.user.client.ui.FocusWidget;

public class LocalFlexTable extends FocusWidget {
}

/*
 * Declares an empty composite widget with no content or behaviour.
 */
package com.ericsson.cms.epgmgmt.client;

import com.google.gwt.user.client.ui.Composite;

public class PluginPropertyPanel extends Composite {
}

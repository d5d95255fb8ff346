/*
 * Declares an Action typed to a PluginListResult that carries no fields.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetMEAction implements Action<PluginListResult> {
}

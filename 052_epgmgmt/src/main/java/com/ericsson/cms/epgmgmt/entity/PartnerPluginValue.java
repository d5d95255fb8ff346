/*
 * Contract for a partner's value of one plugin property: an id, the PluginPropertyEntity it fills,
 * its string value, and conversion to a PluginProperty.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.epgmgr.plugin.PluginProperty;

public interface PartnerPluginValue {

	public long getId();

	public void setId(long id);

	public PluginPropertyEntity getPluginPropertyEntity();

	public void setPluginPropertyEntity(
			PluginPropertyEntity pluginPropertyEntity);

	public String getValue();

	public void setValue(String value);

	public PluginProperty toPluginProperty();
}

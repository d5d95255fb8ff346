package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Plugin Property Record
 */
public class PluginPropertyRecord implements Record<Long> {

	// the plugin property shown by this record
	private UIPluginProperty pluginProperty; 

    /**
	 * Constructor
	 * @param pluginProperty is the instance of the UIPluginProperty
	 */
	public PluginPropertyRecord(UIPluginProperty pluginProperty) {
		// Stored as given; null is not checked here but breaks the table columns later.
		this.pluginProperty = pluginProperty;
	}


	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table
	 * 		.Record#getKey()
	 */
	@Override
	public Long getKey() {
		// Every record has a null key, so rows cannot be told apart by key and getRecord lookups
		// do not apply.
		return null;
	}

	public UIPluginProperty getPluginProperty() {
		return pluginProperty;
	}

	public void setPluginProperty(UIPluginProperty pluginProperty) {
		this.pluginProperty = pluginProperty;
	}

}

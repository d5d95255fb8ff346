/*
 * Holds handler settings read from XML as name/value entries through JAXB field binding.
 * getConfig(String) scans the entries in order and returns the value of the first one whose name
 * matches.
 */
package com.ericsson.cms.devices.content.metadata.handler.configs;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "handler-configs")
@XmlAccessorType(XmlAccessType.FIELD)
public class HandlerConfigs
{
	@XmlElement(name = "entry")
	List<ConfigEntry> config;

	public List<ConfigEntry> getConfig()
	{
		return config;
	}

	public void setConfig(List<ConfigEntry> config)
	{
		this.config = config;
	}

	/** One setting of a handler: a name and its value. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ConfigEntry
	{
		String name;
		String value;

		public String getName() { return name; }
		public String getValue() { return value; }
	}

	public String getConfig(String name)
	{
		// An unset list gives an empty string, the same result as a name that is not present, so
		// callers cannot tell the two cases apart.
		if (config == null)
		{
			return "";
		}

		for (ConfigEntry entry : config)
		{
			if (entry.getName().equals(name))
				return entry.getValue();
		}
		return "";
	}
}

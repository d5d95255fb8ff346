package com.sysavio.watchpoint.pmm.title.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of one asset of a title (e.g. the package, /PACKAGE, or its title,
 * /PACKAGE/TITLE): its metadata variables, the custom field groups defined for its asset path and
 * the configurations of its child assets.
 */
public class TitleConf implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String alias;
	private final String path;
	private final List<Variable> metadata = new ArrayList<Variable>();
	private final List<TitleConf> children = new ArrayList<TitleConf>();
	private final TitleConfMetadata titleConfMetadata = new TitleConfMetadata();

	public TitleConf(String name, String alias, String path)
	{
		this.name = name;
		this.alias = alias;
		this.path = path;
	}

	public String getName()
	{
		return name;
	}

	/** The name shown for the configuration. */
	public String getAlias()
	{
		return alias;
	}

	/** The asset path, e.g. "/PACKAGE/TITLE". */
	public String getPath()
	{
		return path;
	}

	public List<Variable> getMetadata()
	{
		return metadata;
	}

	public List<TitleConf> getChildren()
	{
		return children;
	}

	public TitleConfMetadata getTitleConfMetadata()
	{
		return titleConfMetadata;
	}

	/** The variable of a custom field: its value attribute in the asset's custom fields. */
	public Variable createCustomFieldVar(CustomField cf)
	{
		SimpleVariable v = new SimpleVariable();
		v.setName(cf.name);
		v.setDisplayName(cf.displayName);
		v.setXPath("/Fields/CustomFields/CustomField[@name=" + cf.name + "]/@value");
		v.setJobParameter(cf.jobParameter);
		v.setJobRuleParameter(cf.jobScheduleParameter);
		return v;
	}

	/** What the configuration holds besides its variables: its custom field groups. */
	public static class TitleConfMetadata implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public final CustomFieldSet customFields = new CustomFieldSet();
	}

	/** The custom field groups of an asset path. */
	public static class CustomFieldSet implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final List<CustomFieldGroup> groups = new ArrayList<CustomFieldGroup>();

		public List<CustomFieldGroup> getGroups()
		{
			return groups;
		}
	}
}

package com.sysavio.watchpoint.pmm.title.conf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of custom fields as the title screens show it (the UI specification's view of a custom
 * field group of the metadata manager).
 */
public class CustomFieldGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final String uuid;
	public final String displayName;
	public final List<CustomField> fields = new ArrayList<CustomField>();

	public CustomFieldGroup(String uuid, String displayName)
	{
		this.uuid = uuid;
		this.displayName = displayName;
	}
}

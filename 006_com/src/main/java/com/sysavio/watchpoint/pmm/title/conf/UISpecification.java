package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * How the title screens show a package or a series title, with the autofill providers its
 * fields can use.
 */
public class UISpecification
{
	public enum Type
	{
		PACKAGE, SERIES
	}

	private List<AutofillProvider> autofillProviders = new ArrayList<AutofillProvider>();
	private java.util.Map<String, List<CustomFieldGroup>> customFieldGroups = new java.util.HashMap<String, List<CustomFieldGroup>>();

	/** The custom field groups of each asset path. */
	public java.util.Map<String, List<CustomFieldGroup>> getCustomFieldGroups()
	{
		return customFieldGroups;
	}

	public void setCustomFieldGroups(java.util.Map<String, List<CustomFieldGroup>> customFieldGroups)
	{
		this.customFieldGroups = customFieldGroups;
	}

	public List<AutofillProvider> getAutofillProviders()
	{
		return autofillProviders;
	}

	public void setAutofillProviders(List<AutofillProvider> autofillProviders)
	{
		this.autofillProviders = autofillProviders;
	}

	/** The provider of the given name, or null. */
	public IAutoFillVariableProvider getAutofillProvider(String name)
	{
		if (autofillProviders != null) {
			for (AutofillProvider p : autofillProviders) {
				if (p.getName().equals(name)) {
					return p.getProvider();
				}
			}
		}
		return null;
	}
}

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
	private String rootPath = "/PACKAGE";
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

	/** The asset path of the root configuration (the package, "/PACKAGE", by default). */
	public void setRootPath(String rootPath)
	{
		this.rootPath = rootPath;
	}

	/**
	 * The configuration of the root asset, with one child configuration per asset path under it
	 * that has custom field groups (e.g. /PACKAGE/TITLE), each holding the groups of its path.
	 */
	public TitleConf getRootTitleConf()
	{
		TitleConf root = new TitleConf(rootPath.substring(rootPath.lastIndexOf('/') + 1), rootPath.substring(rootPath.lastIndexOf('/') + 1), rootPath);
		java.util.Map<String, TitleConf> confs = new java.util.TreeMap<String, TitleConf>();
		confs.put(rootPath, root);
		for (String path : new java.util.TreeSet<String>(customFieldGroups.keySet())) {
			if (path == null || !path.startsWith(rootPath + "/")) {
				continue;
			}
			TitleConf parent = root;
			String[] parts = path.substring(rootPath.length() + 1).split("/");
			String current = rootPath;
			for (String part : parts) {
				current = current + "/" + part;
				TitleConf conf = confs.get(current);
				if (conf == null) {
					conf = new TitleConf(part, part, current);
					confs.put(current, conf);
					parent.getChildren().add(conf);
				}
				parent = conf;
			}
		}
		for (TitleConf conf : confs.values()) {
			List<CustomFieldGroup> groups = customFieldGroups.get(conf.getPath());
			if (groups != null) {
				conf.getTitleConfMetadata().customFields.getGroups().addAll(groups);
			}
		}
		return root;
	}
}

package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders sites by name, ignoring case; a site without a name comes first.
 */
public class SiteListComparator implements Comparator<Site>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Site s1, Site s2) {
		String n1 = s1.getName() == null ? "" : s1.getName();
		String n2 = s2.getName() == null ? "" : s2.getName();
		return n1.compareToIgnoreCase(n2);
	}
}

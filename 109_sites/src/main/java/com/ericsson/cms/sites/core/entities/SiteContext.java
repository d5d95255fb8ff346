package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.IContainer;

/**
 * A Context whose container is always held as a Site.
 */
public class SiteContext extends Context {

	private Site site;

	public SiteContext() {
		// The container type is fixed to SITE here so every instance reports it before any
		// container is set.
		super.setContainerType(ContainerType.SITE);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sysavio.watchpoint.pmm.entities.Context#setContainer(com.sysavio
	 * .watchpoint.pmm.entities.IContainer)
	 */
	@Override
	public void setContainer(IContainer container) {
		// Throws ClassCastException for any IContainer that is not a Site; a null container is
		// accepted and clears the site.
		this.site = (Site) container;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.entities.Context#getContainer()
	 */
	@Override
	public IContainer getContainer() {
		return this.site;
	}

	/**
	 * 
	 * @return Returns the Container as a Site.
	 */
	public Site getSiteContainer() {
		return this.site;
	}

	/**
	 * @param site
	 *            the site to set
	 */
	public void setSiteContainer(Site site) {
		this.site = site;
	}
}

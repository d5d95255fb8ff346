package com.sysavio.watchpoint.pmm.entities;

/**
 * The context of a partner, which knows its partner.
 */
public class PartnerContext extends Context {

	private IContainer container;

	public PartnerContext() {
		setContainerType(ContainerType.PARTNER);
	}

	@Override
	public IContainer getContainer() {
		return container;
	}

	public void setContainer(IContainer container) {
		this.container = container;
	}
}

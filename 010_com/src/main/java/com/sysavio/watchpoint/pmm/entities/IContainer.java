package com.sysavio.watchpoint.pmm.entities;

/**
 * Something that holds titles and has a context of properties: a partner or a site.
 */
public interface IContainer {

	long getContainerId();

	String getContainerName();

	long getContainerContextId();

	String getContainerLookupKey();

	ContainerType getContainerType();
}

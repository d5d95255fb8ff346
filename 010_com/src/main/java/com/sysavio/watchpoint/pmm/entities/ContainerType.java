/*
 * Two kinds of container an IContainer reports: partner or site.
 */
package com.sysavio.watchpoint.pmm.entities;

public enum ContainerType {
	PARTNER, SITE;
}

package com.sysavio.workflow.resourcemanager.entities;

import java.io.Serializable;

/**
 * The persistent objects of the resource manager; they are serializable and cloned before being
 * handed out.
 */
public interface ResourceEntity extends Serializable, Cloneable
{
	Object clone();
}

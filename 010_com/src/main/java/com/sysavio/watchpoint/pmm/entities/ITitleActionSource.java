package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * Who asked for a title action: a component, an entity of it and the id of that entity.
 */
public interface ITitleActionSource extends Serializable {

	String getComponentName();

	String getEntityName();

	String getID();
}

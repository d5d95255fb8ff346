/*
 * Holds an immutable component, entity and ID triple naming where a title action came from, and
 * prints it as component/entity/id.
 */
package com.sysavio.watchpoint.pmm.entities;

/**
 * Plain source of a title action.
 */
public class TitleActionSource implements ITitleActionSource {

	private static final long serialVersionUID = 1L;

	private final String componentName;
	private final String entityName;
	private final String id;

	public TitleActionSource(String componentName, String entityName, String id) {
		this.componentName = componentName;
		this.entityName = entityName;
		this.id = id;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		// Null parts print as "null", e.g. ("Comp", null, "7") gives Comp/null/7.
		return componentName + "/" + entityName + "/" + id;
	}
}

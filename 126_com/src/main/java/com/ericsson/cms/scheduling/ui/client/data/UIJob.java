package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Set;

/**
 * A scheduler job as the screens hold it (for example a site's distribution timer): its name,
 * schedule, the entities it is associated with and the callback class the scheduler calls.
 */
public class UIJob implements IsSerializable {

	private Long id;
	private String name;
	private ScheduleInfo scheduleInfo;
	private String associatedEntityType;
	private Set<Long> associatedEntities;
	private String associationDescription;
	private String callbackClass;
	private boolean active;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public ScheduleInfo getScheduleInfo() { return scheduleInfo; }
	public void setScheduleInfo(ScheduleInfo scheduleInfo) { this.scheduleInfo = scheduleInfo; }
	public String getAssociatedEntityType() { return associatedEntityType; }
	public void setAssociatedEntityType(String associatedEntityType) { this.associatedEntityType = associatedEntityType; }
	public Set<Long> getAssociatedEntities() { return associatedEntities; }
	public void setAssociatedEntities(Set<Long> associatedEntities) { this.associatedEntities = associatedEntities; }
	public String getAssociationDescription() { return associationDescription; }
	public void setAssociationDescription(String associationDescription) { this.associationDescription = associationDescription; }
	public String getCallbackClass() { return callbackClass; }
	public void setCallbackClass(String callbackClass) { this.callbackClass = callbackClass; }
	public boolean isActive() { return active; }
	public void setActive(boolean active) { this.active = active; }
}

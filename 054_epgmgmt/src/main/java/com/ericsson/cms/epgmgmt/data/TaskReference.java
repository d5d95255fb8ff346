/*
 * Turns a Task entity into an XML-bound reference: the constructor copies every value but href,
 * which is set afterwards, and the getters' annotations decide what is written, href as an
 * attribute and the rest as elements.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * JAXB reference to a task: its link and its basic values. As for partners, the numeric id is
 * hidden and the uuid is exposed as "id".
 */
public class TaskReference {
	private String href;
	/**
	 * A Long, so a reference made with the no-argument constructor has a null id rather than 0.
	 */
	private Long id;
	private String uuid;
	private String name;
	private TaskTypeEnum type;
	private TaskTriggerTypeEnum triggerType;
	private String triggerValue;
	private String formatName;
	/**
	 * Primitive flags: a reference from the no-argument constructor reports false for both, and
	 * the XML always carries both values.
	 */
	private boolean enabled;
	private boolean sendEmail;

	public TaskReference() {
	}

	public TaskReference(Task task) {
		this.id = task.getId();
		this.uuid = task.getUuid();
		this.name = task.getName();
		this.type = task.getType();
		this.triggerType = task.getTriggerType();
		this.triggerValue = task.getTriggerValue();
		this.formatName = task.getFormatName();
		this.enabled = task.isEnabled();
		this.sendEmail = task.isSendEmail();
	}

	@XmlAttribute
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * Marshalling skips it, so a client reading the XML only sees the uuid under id; reading XML
	 * back leaves this null.
	 */
	@XmlTransient
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Written as id; a task without a uuid gets no id element, since JAXB leaves out null
	 * elements.
	 */
	@XmlElement(name = "id")
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement
	public TaskTypeEnum getType() {
		return type;
	}

	public void setType(TaskTypeEnum type) {
		this.type = type;
	}

	@XmlElement
	public TaskTriggerTypeEnum getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(TaskTriggerTypeEnum triggerType) {
		this.triggerType = triggerType;
	}

	@XmlElement
	public String getTriggerValue() {
		return triggerValue;
	}

	public void setTriggerValue(String triggerValue) {
		this.triggerValue = triggerValue;
	}

	@XmlElement
	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	@XmlElement
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@XmlElement
	public boolean isSendEmail() {
		return sendEmail;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	/**
	 * Derived from type, so it has no setter; the transient mark keeps it out of the XML, and a
	 * null type gives false.
	 */
	@XmlTransient
	public boolean isIngestTask() {
		return type == TaskTypeEnum.INGEST;
	}
}

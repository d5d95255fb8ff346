/*
 * Persists one value set for a plugin property on a task as a row of PLUGIN_PROPERTY_VALUE. It
 * links the task and the property definition by foreign keys and keeps the value as a nullable
 * string. The entity is also bound to XML by field.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "PLUGIN_PROPERTY_VALUE")
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@XmlRootElement
public class PluginPropertyValue extends BaseEntity {

	private static final long serialVersionUID = -6307982842163938334L;

	/**
	 * Ids come from the PLUGIN_PROPERTY_VALUE row of SEQ_GENERATOR and are reserved 50 at a time,
	 * so stored ids can skip values across restarts.
	 */
	@Id
    @TableGenerator(name = "pluginPropertyValueIdGen", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_NUMBER", pkColumnValue = "PLUGIN_PROPERTY_VALUE", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "pluginPropertyValueIdGen")
    @XmlElement
    private Long id;
    
    @ManyToOne
    @JoinColumn(name="TASK_ID")
    private Task task;
    
    /**
     * A PLUGIN_PROPERTY_ID with no matching row loads as a null pluginProperty instead of raising
     * an error.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name="PLUGIN_PROPERTY_ID")
    @XmlElement
    @NotFound(action=NotFoundAction.IGNORE)
    private PluginPropertyEntity pluginProperty;
    
    @Column(name="VALUE", nullable=true)
    @XmlElement
    private String value;
    
    /**
     * Unboxes the Long, so it throws NullPointerException while id is still null, as it is before
     * the first persist.
     */
    public long getId() {
    	return id;
    }
    
	public void setId(Long id) {
		this.id = id;
	}
	
	public Task getTask() {
		return task;
	}
	
	public void setTask(Task task) {
		this.task = task;
	}

	public PluginPropertyEntity getPluginProperty() {
		return pluginProperty;
	}
	
	public void setPluginProperty(PluginPropertyEntity pluginProperty) {
		this.pluginProperty = pluginProperty;
	}	

	public String getValue() {
	    return value;
	}
	
	public void setValue(String value) {
	    this.value = value;
	}
	
	@Override
	public String toString() {
	    return ToStringBuilder.reflectionToString(this);
	}	
}

/*
 * Stores one configured value of a plugin property for a publisher, linking a row in
 * PUBLISHER_PLUGIN_VALUE to its property definition and to its owning publisher. The getters and
 * setters only hold state. toPluginProperty combines the linked definition with this row's value
 * into a PluginProperty for callers.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "PUBLISHER_PLUGIN_VALUE")
@SequenceGenerator(name = "publisherValueIdGen", sequenceName = "PUBLISHER_PLUGIN_VALUE_SEQ")
public class PublisherPluginValue implements Serializable {
	private static final long serialVersionUID = 6113694824982749481L;
	
	public PublisherPluginValue() {}

	/**
	 * The id comes from PUBLISHER_PLUGIN_VALUE_SEQ through the class-level generator when the
	 * entity is persisted. Until then the primitive holds 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "publisherValueIdGen")
	private long id;

	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "PLUGIN_PROPERTY_ID")
	private PluginPropertyEntity pluginPropertyEntity;

	@ManyToOne
	@JoinColumn(name = "PUBLISHER_ID")
	private Publisher publisher;

	@Column(name = "VALUE", nullable = true)
	private String value;

	public long getId() {return id;}
	public void setId(long id) {this.id = id;}

	public PluginPropertyEntity getPluginPropertyEntity() {return pluginPropertyEntity;}
	public void setPluginPropertyEntity(PluginPropertyEntity pluginPropertyEntity) {this.pluginPropertyEntity = pluginPropertyEntity;	}

	public String getValue() {return value;}
	public void setValue(String value) {this.value = value;}
	
	public Publisher getPublisher() {return publisher;}
	public void setPublisher(Publisher publisher) {this.publisher = publisher;}
	
	/**
	 * Builds the property from the linked entity, then sets this row's value, null included, on
	 * the object that call returned. If no property entity is set, this throws
	 * NullPointerException.
	 */
	public PluginProperty toPluginProperty() {
		PluginProperty pp = pluginPropertyEntity.toPluginProperty();
		pp.setConfiguredValue(value);
		return pp;
	}
}

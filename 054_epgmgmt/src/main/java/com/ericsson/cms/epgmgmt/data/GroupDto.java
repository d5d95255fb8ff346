/*
 * Serves as the JAXB-bound rulegroup element and holds a group's id, name and enabled flag, two
 * global flags, the nested Rules, Providers and Publishers wrappers and an optional provider id.
 * The no-argument constructor lets JAXB create instances. The full constructor fills every field
 * except the two global flags, which stay false until their setters run.
 */
package com.ericsson.cms.epgmgmt.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rulegroup")
public class GroupDto {
	public GroupDto() {
		
	} 

	public GroupDto(long groupId, String name, boolean enabled, Rules rules, Providers providers, Publishers publishers, Long providerId) {
		this.id = groupId; 
		this.name = name;
		this.enabled = enabled;
		this.rules = rules;
		this.providers = providers;
		this.publishers = publishers;
		this.providerId = providerId;
	}
	
	/**
	 * providerId is a boxed Long, so it can be null, and JAXB then omits the element. The
	 * primitive id is always written, as 0 when unset.
	 */
	@XmlElement
	public Long getProviderId() {
		return providerId;
	}
	
	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}
	
	@XmlElement
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@XmlElement
	public Rules getRules() {
			return rules;
	}

	public void setRules(Rules rules) {
		this.rules = rules;
	}
		
	@XmlElement	
	public Providers getProviders() {
		return providers;
	}

	public void setProviders(Providers providers) {
		this.providers = providers;
	}

	@XmlElement	
	public Publishers getPublishers() {
		return publishers;
	}

	public void setPublishers(Publishers publishers) {
		this.publishers = publishers;
	}
	
	/**
	 * The is prefix is accepted by JAXB for primitive booleans, so the elements are named
	 * globalForProviders and globalForPublishers.
	 */
	@XmlElement
	public boolean isGlobalForProviders() {
		return globalForProviders;
	}

	public void setGlobalForProviders(boolean globalForProviders) {
		this.globalForProviders = globalForProviders;
	}

	@XmlElement
	public boolean isGlobalForPublishers() {
		return globalForPublishers;
	}

	public void setGlobalForPublishers(boolean globalForPublishers) {
		this.globalForPublishers = globalForPublishers;
	}

	private long id;
	private String name;
	private boolean enabled;
	private boolean globalForProviders;
	private boolean globalForPublishers;
	private Rules rules;
	private Providers providers;
	private Publishers publishers;
	private Long providerId;
}

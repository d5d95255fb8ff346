/*
 * A subscription profile row holds the profile name and the plug-in name and owns four child sets:
 * identifier criteria, enhanced fields, field definitions and plug-in parameters. Each set is the
 * inverse side of a PROFILE_ID many-to-one in the child. Each is loaded eagerly with the profile
 * and cascades all operations to its children. Because the database link lives in the child's
 * meSubsProfile field, a child added to a set must also have its profile set before it is stored
 * as linked. Equality and hash use only the id, name and plug-in name.
 */
package com.ericsson.cms.me.entity;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * The persistent class for the ME_SUBS_PROFILE database table: a subscription profile names the
 * provider plug-in, the search criteria, the enhanced fields and the plug-in parameters.
 */
@Entity
@Table(name="ME_SUBS_PROFILE")
public class MESubsProfile implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name="ME_SUBS_PROFILE_ID_GENERATOR", sequenceName="ME_SUBS_PROFILE_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ME_SUBS_PROFILE_ID_GENERATOR")
	private Long id;

	/**
	 * The name column allows 4000 characters, and the plug-in name the JPA default of 255.
	 */
	@Column(name="NAME", length=4000)
	private String name;

	@Column(name="PLUGIN_NAME")
	private String pluginName;

	/**
	 * With orphanRemoval, a criteria row taken out of this set is deleted, not just unlinked. The
	 * enhanced field and parameter sets below behave the same way.
	 */
	@OneToMany(mappedBy="meSubsProfile", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<MEIdentifierCriteria> meIdentifierCriterias;

	@OneToMany(mappedBy="meSubsProfile", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<MEEnhancedField> meEnhancedFields;

	/**
	 * Unlike the other three sets, this one has no orphanRemoval, so taking a definition out of
	 * the set leaves its row in the table. Removing the whole profile still removes it through
	 * cascade ALL.
	 */
	@OneToMany(mappedBy="meSubsProfile", fetch=FetchType.EAGER, cascade=CascadeType.ALL)
	private Set<MEFieldDefinition> meFieldDefinitions;

	@OneToMany(mappedBy="meSubsProfile", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<MESubsProfileParameter> meSubsProfileParameters;

	public MESubsProfile() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPluginName() {
		return this.pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public Set<MEIdentifierCriteria> getMeIdentifierCriterias() {
		return this.meIdentifierCriterias;
	}

	public void setMeIdentifierCriterias(Set<MEIdentifierCriteria> meIdentifierCriterias) {
		this.meIdentifierCriterias = meIdentifierCriterias;
	}

	public Set<MEEnhancedField> getMeEnhancedFields() {
		return this.meEnhancedFields;
	}

	public void setMeEnhancedFields(Set<MEEnhancedField> meEnhancedFields) {
		this.meEnhancedFields = meEnhancedFields;
	}

	public Set<MEFieldDefinition> getMeFieldDefinitions() {
		return this.meFieldDefinitions;
	}

	public void setMeFieldDefinitions(Set<MEFieldDefinition> meFieldDefinitions) {
		this.meFieldDefinitions = meFieldDefinitions;
	}

	public Set<MESubsProfileParameter> getMeSubsProfileParameters() {
		return this.meSubsProfileParameters;
	}

	public void setMeSubsProfileParameters(Set<MESubsProfileParameter> meSubsProfileParameters) {
		this.meSubsProfileParameters = meSubsProfileParameters;
	}

	/**
	 * The child sets are left out of the text, so printing a profile does not walk through them.
	 */
	@Override
	public String toString() {
		return "MESubsProfile [id=" + id + ", name=" + name + ", pluginName=" + pluginName + "]";
	}

	/**
	 * Id, name and plug-in only, so a profile keeps its hash while its child sets load or change.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + (pluginName == null ? 0 : pluginName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MESubsProfile))
			return false;
		MESubsProfile other = (MESubsProfile) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name))
				&& (pluginName == null ? other.pluginName == null : pluginName.equals(other.pluginName));
	}
}

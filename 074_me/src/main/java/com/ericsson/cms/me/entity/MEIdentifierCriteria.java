/*
 * JPA entity for one row of ME_IDENTIFIER_CRITERIA. Each row pairs an asset type and a value field
 * path with a key field definition and a subscription profile, and both links load eagerly. Ids
 * come from a database sequence. The create and update timestamps are read-only in the mapping, so
 * only the database sets them. equals and hashCode use the same six fields and leave out the
 * profile, so two criteria under different profiles but with matching values compare equal.
 */
package com.ericsson.cms.me.entity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;

/**
 * The persistent class for the ME_IDENTIFIER_CRITERIA database table.
 * 
 */
@Entity
@Table(name="ME_IDENTIFIER_CRITERIA")
public class MEIdentifierCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the entity is persisted, when the sequence supplies it; equals and hashCode
	 * treat a null id as one more value to match.
	 */
	@Id
	@SequenceGenerator(name="ME_IDENTIFIER_CRITERIA_ID_GENERATOR", sequenceName="ME_IDENTIFIER_CRITERIA_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ME_IDENTIFIER_CRITERIA_ID_GENERATOR")
	private Long id;

	/**
	 * JPA never writes this column, and there is no setter, so the value exists only after a row
	 * has been loaded from the database.
	 */
	@Column(insertable=false, updatable=false)
	private Timestamp createdate;

	/**
	 * Read-only in the same way as createdate, so it shows the database's value as of the last
	 * load, not of the last change made in memory.
	 */
	@Column(insertable=false, updatable=false)
	private Timestamp updatedate;

	@Column(name="ASSET_TYPE")
	private String assetType;

	@Column(name="VALUE_FIELD_PATH")
	private String valueFieldPath;

    /**
     * With cascade ALL, persist, merge and remove on this criteria also apply to the linked field
     * definition, so removing a criteria reaches its field definition too.
     */
    @ManyToOne(fetch=FetchType.EAGER, cascade=CascadeType.ALL)
    @JoinColumn(name="KEY_FIELD_ID")
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
	private MEFieldDefinition meFieldDefinition;

	//many-to-one association to MESubsProfile
    @ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="PROFILE_ID")
	private MESubsProfile meSubsProfile;

    public MEIdentifierCriteria() {
    }

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Timestamp getCreatedate() {
		return this.createdate;
	}

	public Timestamp getUpdatedate() {
		return this.updatedate;
	}

	public String getValueFieldPath() {
		return this.valueFieldPath;
	}

	public void setValueFieldPath(String valueFieldPath) {
		this.valueFieldPath = valueFieldPath;
	}

	public MEFieldDefinition getMeFieldDefinition() {
		return this.meFieldDefinition;
	}

	public void setMeFieldDefinition(MEFieldDefinition meFieldDefinition) {
		this.meFieldDefinition = meFieldDefinition;
	}

	public MESubsProfile getMeSubsProfile() {
		return this.meSubsProfile;
	}

	public void setMeSubsProfile(MESubsProfile meSubsProfile) {
		this.meSubsProfile = meSubsProfile;
	}
	
    /**
     * Prints the profile only as "id=name", or null when there is none, rather than the whole
     * profile; the field definition prints through its own toString.
     */
    @Override
    public String toString ()
    {
        return "MEIdentifierCriteria [" + "id=" + id + ", createdate=" + createdate + ", updatedate=" + updatedate
            + ", assetType=" + assetType + ", valueFieldPath=" + valueFieldPath + ", " + "meSubsProfile="
            + (meSubsProfile == null?null:(meSubsProfile.getId() + "=" + meSubsProfile.getName())) + " " + "fieldDef="
            + meFieldDefinition + "]";
    }

    /**
     * Combines the same fields that equals compares, each null counting as 0, so equal objects
     * always get equal hashes.
     */
    public int hashCode ()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (createdate == null?0:createdate.hashCode());
        result = prime * result + (id == null?0:id.hashCode());
        result = prime * result + (meFieldDefinition == null?0:meFieldDefinition.hashCode());
        result = prime * result + (updatedate == null?0:updatedate.hashCode());
        result = prime * result + (assetType == null?0:assetType.hashCode());
        result = prime * result + (valueFieldPath == null?0:valueFieldPath.hashCode());
        return result;
    }

    /**
     * Every field is compared null-safely: two nulls match, and a null against a value does not.
     * The instanceof test lets subclass instances compare equal.
     */
    public boolean equals (Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof MEIdentifierCriteria))
            return false;
        MEIdentifierCriteria other = (MEIdentifierCriteria)obj;
        if (createdate == null)
        {
            if (other.createdate != null)
                return false;
        }
        else if (!createdate.equals(other.createdate))
            return false;
        if (id == null)
        {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        if (meFieldDefinition == null)
        {
            if (other.meFieldDefinition != null)
                return false;
        }
        else if (!meFieldDefinition.equals(other.meFieldDefinition))
            return false;
        if (updatedate == null)
        {
            if (other.updatedate != null)
                return false;
        }
        else if (!updatedate.equals(other.updatedate))
            return false;
        if (assetType == null)
        {
            if (other.assetType != null)
                return false;
        }
        else if (!assetType.equals(other.assetType))
            return false;
        if (valueFieldPath == null)
        {
            if (other.valueFieldPath != null)
                return false;
        }
        else if (!valueFieldPath.equals(other.valueFieldPath))
            return false;
        return true;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

}

/*
 * A JPA entity for a group that owns its custom fields. The fields are saved, deleted and loaded
 * together with the group, and their list order is kept in a position column. The group's identity
 * is its uuid, which both equals and hashCode use.
 */
package com.sysavio.metadatamanager.customfield.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

/**
 * A named group of custom fields added to the assets at one asset path (e.g. "TITLE"); the
 * group is known by its uuid.
 */
@Entity
@Table(name = "mdm_custom_field_group")
public class CustomFieldGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private String uuid;
    private String displayName;
    private String assetPath;

    /**
     * The field side owns the join column (mappedBy group), so each field's group must be set for
     * the link to be stored. A field taken out of this list is deleted as an orphan.
     */
    @OneToMany(mappedBy = "group", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderColumn(name = "position")
    private List<CustomField> customFieldList = new ArrayList<CustomField>();

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public List<CustomField> getCustomFieldList() {
        return customFieldList;
    }

    public void setCustomFieldList(List<CustomField> customFieldList) {
        this.customFieldList = customFieldList;
    }

    /** Groups are the same group when their uuids are equal. */
    @Override
    public boolean equals(Object o) {
        // A group without a uuid equals no group.
        return o instanceof CustomFieldGroup && uuid != null && uuid.equals(((CustomFieldGroup) o).uuid);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: groups with equal uuids hash alike, and a missing uuid hashes to
        // 0.
        return uuid == null ? 0 : uuid.hashCode();
    }
}

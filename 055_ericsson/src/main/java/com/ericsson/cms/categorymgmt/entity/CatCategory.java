package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;

/**
 * The persistent class for the CAT_CATEGORY database table.
 */
@Entity
@Table(name = "CAT_CATEGORY")
public class CatCategory implements Serializable, Comparable<CatCategory> {

    private static final long serialVersionUID = 1L;

    /**
     * Path delimiter.
     */
    public static final String PATH_DELIMITER = "/";

    /**
     * id.
     */
    @Id
    @SequenceGenerator(name = "CAT_CATEGORY_ID_GENERATOR", sequenceName = "CAT_CATEGORY_SEQ")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CAT_CATEGORY_ID_GENERATOR")
    @Column(unique = true, nullable = false, precision = 22)
    private Long id;

    /**
     * associatedCategoryPackage.
     */
    @Column(name = "ASSOCIATED_CATEGORY_PACKAGE")
    private Long associatedCategoryPackage;

    /**
     * name.
     */
    @Column(nullable = false, length = 1024)
    @OrderBy(value = "NAME ASC")
    private String name;

    /** the parent id. */
    @Column(nullable = false, name = "PARENT_CATEGORY_ID", updatable = false, insertable = false)
    private Long parentId;

    /** the parent. */
    @ManyToOne
    @JoinColumn(name = "PARENT_CATEGORY_ID")
    private CatCategory parent;

    /**
     * children.
     */
    @OneToMany(mappedBy = "parent", cascade = CascadeType.ALL)
    @OrderBy(value = "name")
    private Set<CatCategory> children = new HashSet<CatCategory>();

    /**
     * catCategoryMetadata.
     */
    @OneToMany(mappedBy = "catCategory", cascade = CascadeType.ALL)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    private Set<CatCategoryMetadata> catCategoryMetadata;

    /**
     * The internal version.
     */
    @Column(name = "INTERNAL_VERSION")
    private Long internalVersion;

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *        the new id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Gets the parent id.
     * 
     * @return the parent id
     */
    public Long getParentId() {
        return parentId;
    }

    /**
     * Sets the parent id.
     * 
     * @param parentId
     *        the new parent id
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Gets the associated category package.
     * 
     * @return the associated category package
     */
    public Long getAssociatedCategoryPackage() {
        return associatedCategoryPackage;
    }

    /**
     * Sets the associated category package.
     * 
     * @param associatedCategoryPackage
     *        the new associated category package
     */
    public void setAssociatedCategoryPackage(Long associatedCategoryPackage) {
        this.associatedCategoryPackage = associatedCategoryPackage;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *        the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the parent.
     * 
     * @return the parent
     */
    public CatCategory getParent() {
        return parent;
    }

    /**
     * Sets the parent.
     * 
     * @param catCategory
     *        the parent to set
     */
    public void setParent(CatCategory catCategory) {
        this.parent = catCategory;
    }

    /**
     * Gets the children.
     * 
     * @return the children
     */
    public Set<CatCategory> getChildren() {
        return children;
    }

    /**
     * Sets the children.
     * 
     * @param children
     *        the new children
     */
    public void setChildren(Set<CatCategory> children) {
        this.children = children;
    }

    /**
     * Gets the cat category metadata.
     * 
     * @return the catCategoryMetadata
     */
    public Set<CatCategoryMetadata> getCatCategoryMetadata() {
        return catCategoryMetadata;
    }

    /**
     * Sets the cat category metadata.
     * 
     * @param catCategoryMetadata
     *        the catCategoryMetadata to set
     */
    public void setCatCategoryMetadata(Set<CatCategoryMetadata> catCategoryMetadata) {
        this.catCategoryMetadata = catCategoryMetadata;
    }

    /**
     * Gets the internal version.
     * 
     * @return the internalVersion
     */
    public Long getInternalVersion() {
        return internalVersion;
    }

    /**
     * Sets the internal version.
     * 
     * @param internalVersion
     *        the internalVersion to set
     */
    public void setInternalVersion(Long internalVersion) {
        this.internalVersion = internalVersion;
    }

    /**
     * Gets the path.
     * 
     * @return the path
     */
    @Transient
    public String getPath() {

        // With no parent the path is just this category's name, and a null name gives "null" once
        // an ancestor is prepended.
        String path = getName();

        // Prepend the name of each ancestor.

        CatCategory ancestor = getParent();

        // Walking stops at a parent with no id or an id of 0, so such an ancestor and everything
        // above it is left out. For example, "Movies" under "Genres" under a root with id 0 gives
        // "Genres/Movies".
        while ((ancestor != null) && (ancestor.getId() != null) && (ancestor.getId().longValue() != 0L)) {

            path = ancestor.getName() + PATH_DELIMITER + path;
            ancestor = ancestor.getParent();
        }

        return path;
    }

    /**
     * To string.
     * 
     * @see java.lang.Object#toString()
     * @return the output string
     */
    @Override
    @Transient
    public String toString() {
        // parentId is read-only for persistence, so it shows the stored column value, which can
        // lag behind a parent set in memory.
        return parentId + ":" + id + ":" + name + ":" + associatedCategoryPackage;
    }

    /**
     * equals
     * 
     * @see #compareTo(CatCategory)
     */
    public boolean equals(CatCategory other) {
        // This overloads rather than overrides Object.equals, and hashCode is not overridden.
        // HashSet and other collections still use identity, so children and metadata sets never
        // call this method.
        boolean result = true;
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }

        if ((getParent() == null) && (other.getParent() != null)) {
            return false;
        }
        if ((getParent() != null) && (other.getParent() == null)) {
            return false;
        }
        // Parents are compared by reference, not by value, so two equal-looking parents loaded as
        // separate instances make the categories unequal.
        if (getParent() != other.getParent()) {
            return false;
        }

        if ((getName() == null) && (other.getName() != null)) {
            return false;
        }
        if ((getName() != null) && (other.getName() == null)) {
            return false;
        }
        if (getName() != null) {
            result = getName().equals(other.getName());
            if (!result) {
                return false;
            }
        }

        return result;
    }

    /**
     * compareTo.
     * 
     * @param other
     *        the other
     * @return the int
     * @see java.lang.Comparable#compareTo
     * @see #equals(CatCategory)
     */
    @Override
    public int compareTo(CatCategory other) {

        // Returning 0 exactly when equals holds keeps compareTo and this overloaded equals
        // consistent.
        boolean equals = equals(other);
        // Reflexive
        if (equals) {
            return 0;
        }

        // Symmetric
        if (other == null) {
            // A non-null category sorts after null.
            return 1;
        }

        int compareToValue = 0;

        // Parent
        if ((getParent() == null) && (other.getParent() != null)) {
            return -1;
        }
        // Ordering is by the parent chain first, recursing up to the root, then by name. A
        // category with no parent sorts before one with a parent.
        if ((getParent() != null) && (getParent().compareTo(other.getParent()) != 0)) {
            return getParent().compareTo(other.getParent());
        }

        // Name
        if ((getName() == null) && (other.getName() != null)) {
            return -1;
        }
        // If this name is set and the other name is null, String.compareTo throws
        // NullPointerException.
        if ((getName() != null) && (getName().compareTo(other.getName()) != 0)) {
            return getName().compareTo(other.getName());
        }

        // This is reached only when both names are null or equal while parents differ by reference
        // but compare equal. It then returns 0 even though equals returned false.
        return compareToValue;
    }
}

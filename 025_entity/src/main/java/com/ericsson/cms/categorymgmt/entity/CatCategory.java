/*
 * Maps one row of CAT_CATEGORY to a node in a category tree. Each category points to its parent
 * through PARENT_CATEGORY_ID and holds its children and its metadata rows as cascaded collections.
 * getPath walks the parent chain upward to build a slash-joined path, stopping at a parent whose
 * id is null or 0. Equality, hashing and ordering use only the parent (by reference) and the name,
 * never the id. So two unsaved categories with the same name under the same parent object are
 * equal, and a HashSet of children keeps only one of them.
 */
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
 * 
 */
@Entity
@Table(name = "CAT_CATEGORY")
public class CatCategory implements Serializable, Comparable<CatCategory> {

  private static final long serialVersionUID = 1L;

  public static final String PATH_DELIMITER = "/";

  /**
   * The id is a Long, so null marks a category that has not been saved yet; values come from
   * CAT_CATEGORY_SEQ.
   */
  @Id
  @SequenceGenerator(name = "CAT_CATEGORY_ID_GENERATOR", sequenceName = "CAT_CATEGORY_SEQ")
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CAT_CATEGORY_ID_GENERATOR")
  @Column(unique = true, nullable = false, precision = 22)
  private Long id;

  @Column(name = "ASSOCIATED_CATEGORY_PACKAGE")
  private Long associatedCategoryPackage;

  @Column(nullable = false, length = 1024)
  @OrderBy("NAME ASC")
  private String name;

  /**
   * Read-only copy of the PARENT_CATEGORY_ID column. insertable and updatable are false, so the
   * column is written from the parent association, and setParentId changes only the in-memory
   * value.
   */
  @Column(nullable = false, name = "PARENT_CATEGORY_ID", updatable = false, insertable = false)
  private Long parentId;

  @ManyToOne
  @JoinColumn(name = "PARENT_CATEGORY_ID")
  private CatCategory parent;

  /**
   * Cascade ALL carries persist, merge, remove and refresh from a category to its children, so
   * removing a category removes its whole subtree.
   */
  @OneToMany(mappedBy = "parent", cascade = { CascadeType.ALL })
  @OrderBy("name")
  private Set<CatCategory> children = new HashSet<CatCategory>();

  /**
   * Besides the JPA cascade, Hibernate's DELETE_ORPHAN deletes a metadata row once it is taken out
   * of this set. Unlike children, this set starts as null until it is loaded or set.
   */
  @OneToMany(mappedBy = "catCategory", cascade = { CascadeType.ALL })
  @Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
  private Set<CatCategoryMetadata> catCategoryMetadata;

  @Column(name = "INTERNAL_VERSION")
  private Long internalVersion;

  public CatCategory() {
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getParentId() {
    return this.parentId;
  }

  public void setParentId(Long parentId) {
    this.parentId = parentId;
  }

  public Long getAssociatedCategoryPackage() {
    return this.associatedCategoryPackage;
  }

  public void setAssociatedCategoryPackage(final Long cpackage) {
    this.associatedCategoryPackage = cpackage;
  }

  public String getName() {
    return this.name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public CatCategory getParent() {
    return this.parent;
  }

  public void setParent(final CatCategory catCategory) {
    this.parent = catCategory;
  }

  public Set<CatCategory> getChildren() {
    return this.children;
  }

  public void setChildren(Set<CatCategory> catCategories) {
    this.children = catCategories;
  }

  public Set<CatCategoryMetadata> getCatCategoryMetadata() {
    return this.catCategoryMetadata;
  }

  public void setCatCategoryMetadata(Set<CatCategoryMetadata> catCategoryMetadata) {
    this.catCategoryMetadata = catCategoryMetadata;
  }

  public Long getInternalVersion() {
    return internalVersion;
  }

  public void setInternalVersion(Long internalVersion) {
    this.internalVersion = internalVersion;
  }

  /**
   * Prepends each ancestor's name until it reaches a parent with a null id or id 0. The category's
   * own name is kept whatever its id. Example: C under B (id 5) under A (id 3) under a root with
   * id 0 gives "A/B/C".
   */
  @Transient
  public String getPath() {
    String path = getName();

    CatCategory catParent = getParent();
    while (catParent != null && catParent.getId() != null && catParent.getId() != 0) {
      path = catParent.getName() + PATH_DELIMITER + path;
      catParent = catParent.getParent();
    }

    return path;
  }

  @Override
  @Transient
  public String toString() {
    // Prints parentId:id:name:associatedCategoryPackage; any unset field prints as null.
    return this.parentId + ":" + this.id + ":" + this.name + ":" + this.associatedCategoryPackage;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    CatCategory other = (CatCategory) obj;
    // The parents must be the very same object. After the null checks, a reference comparison
    // decides, so equal-looking parents held as different instances do not match.
    if (this.parent == null && other.getParent() != null) {
      return false;
    }
    if (this.parent != null && other.getParent() == null) {
      return false;
    }
    if (this.parent != other.getParent()) {
      return false;
    }
    if (this.name == null && other.getName() != null) {
      return false;
    }
    if (this.name != null && other.getName() == null) {
      return false;
    }
    if (this.name != null && !this.name.equals(other.getName())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A category whose id is 0 hashes to 1. Otherwise the hash mixes the name with the parent's
    // hash, which recurses up the parent chain.
    if (this.id != null && this.id == 0) {
      return result;
    }
    result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
    result = prime * result + ((this.parent == null) ? 0 : this.parent.hashCode());
    return result;
  }

  @Override
  public int compareTo(final CatCategory other) {
    // Orders by parent first, recursing up both chains, then by name. A null name sorts before a
    // non-null one. Example: siblings "a" and "b" under the same parent reach the name step and
    // return "a".compareTo("b"), a negative number.
    if (this.equals(other)) {
      return 0;
    }
    // Reached only when the two are not equal; a null other sorts before this category.
    if (other == null) {
      return 1;
    }
    if (this.getParent() == null && other.getParent() != null) {
      return -1;
    }
    // A non-null parent is compared with the other's parent, which may be null. compareTo(null)
    // returns 1, so a category with a parent sorts after one without.
    if (this.getParent() != null && this.getParent().compareTo(other.getParent()) != 0) {
      return this.getParent().compareTo(other.getParent());
    }
    if (this.getName() == null && other.getName() != null) {
      return -1;
    }
    if (this.getName() != null && other.getName() == null) {
      return 1;
    }
    if (this.getName() != null && this.getName().compareTo(other.getName()) != 0) {
      return this.getName().compareTo(other.getName());
    }
    return 0;
  }
}

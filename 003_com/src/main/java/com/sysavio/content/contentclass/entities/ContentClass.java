package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * A content class: a named kind of title (content, package, category, series, offer) with the
 * metadata rules (assets, fields, defaults, options, reference title) its titles follow.
 */
public class ContentClass implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind of a content class. The ordinal is the content class type id (column
	 * content_class_type_id, and the "type" of the content class XML): category content classes
	 * are queried as type 2.
	 */
	public enum Type {
		Content, Package, Category, Series, Offer
	}

	/**
	 * A special use of a content class, stored by ordinal (specialUsageId).
	 */
	public enum SpecialUsage {
		None, Default
	}

	private long id;
	private String name;
	private String description;
	private boolean isDefault;
	private Type type = Type.Content;
	private SpecialUsage specialUsage = SpecialUsage.None;
	private ContentClassType contentClassType;
	private ContentClassMetadata metadata;

	public ContentClass() {
	}

	public ContentClass(Long id, String name) {
		setId(id);
		this.name = name;
	}

	/**
	 * @return the type with the given id (ordinal), or null
	 */
	public static Type getTypeById(int id) {
		return (id >= 0 && id < Type.values().length) ? Type.values()[id] : null;
	}

	/**
	 * @return the id, 0 for a content class not saved yet
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = (id == null) ? 0L : id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public SpecialUsage getSpecialUsage() {
		return specialUsage;
	}

	public void setSpecialUsage(SpecialUsage specialUsage) {
		this.specialUsage = specialUsage;
	}

	public ContentClassType getContentClassType() {
		return contentClassType;
	}

	public void setContentClassType(ContentClassType contentClassType) {
		this.contentClassType = contentClassType;
	}

	/**
	 * A title group content class (e.g. an offer or a series) groups other titles through its
	 * reference title.
	 */
	public boolean isTitleGroup() {
		return contentClassType != null && contentClassType.isTitleGroup();
	}

	public ContentClassMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(ContentClassMetadata metadata) {
		this.metadata = metadata;
	}

	/**
	 * @return a deep copy (the metadata is copied too)
	 */
	public ContentClass createCopy() {
		ContentClass copy = createCopyWithoutMetadata();
		copy.metadata = (metadata != null) ? metadata.createCopy() : null;
		return copy;
	}

	public ContentClass createCopyWithoutMetadata() {
		ContentClass copy = new ContentClass(id, name);
		copy.description = description;
		copy.isDefault = isDefault;
		copy.type = type;
		copy.specialUsage = specialUsage;
		copy.contentClassType = contentClassType;
		return copy;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ContentClass))
			return false;
		return id == ((ContentClass) obj).id;
	}

	@Override
	public String toString() {
		return "ContentClass[" + id + ", " + name + ", " + type + "]";
	}
}

package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rules of a content class for one asset of a title (by its path): how many of it, whether
 * it is hidden or needs a file, and the rules of its fields, kept by field path.
 */
public class ContentClassAsset implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String path;
	private boolean disabled;
	private Integer min;
	private Integer max;
	private Integer batchMin;
	private Integer batchMax;
	private boolean hideFileView;
	private boolean requiresFile;
	private final Map<String, ContentClassField> fields = new LinkedHashMap<String, ContentClassField>();

	public ContentClassAsset(String path) {
		this.path = path;
	}

	private static boolean flag(Boolean b) {
		return b != null && b;
	}

	/**
	 * @return a copy of this asset's own settings, without its fields
	 */
	public ContentClassAsset createCopyWithoutFields() {
		ContentClassAsset copy = new ContentClassAsset(path);
		copy.disabled = disabled;
		copy.min = min;
		copy.max = max;
		copy.batchMin = batchMin;
		copy.batchMax = batchMax;
		copy.hideFileView = hideFileView;
		copy.requiresFile = requiresFile;
		return copy;
	}

	/**
	 * @return a deep copy
	 */
	public ContentClassAsset createCopy() {
		ContentClassAsset copy = createCopyWithoutFields();
		for (ContentClassField f : fields.values()) {
			copy.addField(new ContentClassField(f));
		}
		return copy;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return whether the asset is hidden
	 */
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = flag(disabled);
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public Integer getBatchMin() {
		return batchMin;
	}

	public void setBatchMin(Integer batchMin) {
		this.batchMin = batchMin;
	}

	public Integer getBatchMax() {
		return batchMax;
	}

	public void setBatchMax(Integer batchMax) {
		this.batchMax = batchMax;
	}

	public boolean isHideFileView() {
		return hideFileView;
	}

	public void setHideFileView(Boolean hideFileView) {
		this.hideFileView = flag(hideFileView);
	}

	public boolean isRequiresFile() {
		return requiresFile;
	}

	public void setRequiresFile(Boolean requiresFile) {
		this.requiresFile = flag(requiresFile);
	}

	public Collection<ContentClassField> getFieldList() {
		return fields.values();
	}

	/**
	 * @return the field with the path, or null
	 */
	public ContentClassField getField(String fieldPath) {
		return fields.get(fieldPath);
	}

	/**
	 * Adds the field, replacing a field of the same path.
	 */
	public void addField(ContentClassField field) {
		fields.put(field.getPath(), field);
	}

	/**
	 * Adds the field and, for each of its parent paths not present yet (e.g. /Fields/A and
	 * /Fields/A/B for /Fields/A/B/C), a field without a value.
	 */
	public void addFieldAndParents(ContentClassField field) {
		String fieldPath = field.getPath();
		int from = fieldPath.startsWith("/") ? 1 : 0;
		int first = fieldPath.indexOf('/', from);
		for (int i = (first < 0) ? -1 : fieldPath.indexOf('/', first + 1); i > 0; i = fieldPath.indexOf('/', i + 1)) {
			String parent = fieldPath.substring(0, i);
			if (!fields.containsKey(parent)) {
				fields.put(parent, new ContentClassField(parent));
			}
		}
		addField(field);
	}
}

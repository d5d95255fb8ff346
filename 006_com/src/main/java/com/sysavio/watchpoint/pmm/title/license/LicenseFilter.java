package com.sysavio.watchpoint.pmm.title.license;

import com.sysavio.content.contentclass.entities.ContentClass;

/**
 * What a licence check is about: the content class of the titles (by id or by name). Titles of
 * the content class types in CONTENT_CLASS_FILTER are not counted against the licence.
 */
public class LicenseFilter {

	/**
	 * Content class types whose titles the licence limits leave out: category titles classify
	 * other titles and are no content themselves. Every other type is counted.
	 */
	public static final ContentClass.Type[] CONTENT_CLASS_FILTER = { ContentClass.Type.Category };

	private final Long contentClassId;
	private final String contentClassName;

	private LicenseFilter(Builder builder) {
		this.contentClassId = builder.contentClassId;
		this.contentClassName = builder.contentClassName;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public Long getContentClassId() {
		return contentClassId;
	}

	public String getContentClassName() {
		return contentClassName;
	}

	public static class Builder {
		private Long contentClassId;
		private String contentClassName;

		public Builder setContentClassId(Long contentClassId) {
			this.contentClassId = contentClassId;
			return this;
		}

		public Builder setContentClassName(String contentClassName) {
			this.contentClassName = contentClassName;
			return this;
		}

		public LicenseFilter build() {
			return new LicenseFilter(this);
		}
	}
}

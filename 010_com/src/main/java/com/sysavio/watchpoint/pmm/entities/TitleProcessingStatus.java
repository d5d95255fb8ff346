package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The processing status of a master title, as reported by the workflows processing it. It is
 * stored and indexed as its text.
 */
public class TitleProcessingStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;

	public TitleProcessingStatus() {
	}

	public TitleProcessingStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TitleProcessingStatus
				&& (value == null ? ((TitleProcessingStatus) obj).value == null
						: value.equals(((TitleProcessingStatus) obj).value));
	}
}

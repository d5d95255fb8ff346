package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * A content class type as stored (pmm content class type table): id, name and whether its
 * content classes group titles.
 */
public class ContentClassType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final boolean titleGroup;

	public ContentClassType(int id, String name, boolean titleGroup) {
		this.id = id;
		this.name = name;
		this.titleGroup = titleGroup;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isTitleGroup() {
		return titleGroup;
	}
}

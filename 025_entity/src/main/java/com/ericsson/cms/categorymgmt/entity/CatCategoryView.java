package com.ericsson.cms.categorymgmt.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;
import org.hibernate.annotations.Synchronize;

/**
 * Each category (but the root, id 0) with its full path: the names from the top-level category
 * down, joined by "/" as CatCategory.getPath() joins them. Read only, computed from CAT_CATEGORY.
 */
@Entity
@Immutable
@Subselect("with recursive cat_path(id, path) as ("
		+ " select c.id, cast(c.name as varchar(4000)) from CAT_CATEGORY c where c.PARENT_CATEGORY_ID = 0 and c.id <> 0"
		+ " union all"
		+ " select c.id, cast(p.path || '/' || c.name as varchar(4000)) from CAT_CATEGORY c join cat_path p on c.PARENT_CATEGORY_ID = p.id"
		+ ") select id, path from cat_path")
@Synchronize("CAT_CATEGORY")
public class CatCategoryView implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private String path;

	public Long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}

/*
 * Mutable, serializable record of a product code with a description and a creation date, all null
 * until set.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A product (by product code) of the metadata configuration.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productCode;
	private String description;
	/**
	 * The Date object is stored and returned as is, not copied, so callers share it.
	 */
	private Date createDate;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}

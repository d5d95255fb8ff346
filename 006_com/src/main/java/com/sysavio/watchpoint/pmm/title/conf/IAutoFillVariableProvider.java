package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Computes the value an autofillable field of an asset of a title gets.
 */
public interface IAutoFillVariableProvider {

	/**
	 * @return the value for the field, or null for none
	 */
	String getValue(Title title, Asset asset);
}

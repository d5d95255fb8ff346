package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * Interface which identifies an AssetList within PMM
 * 
 */
public interface IAssetList extends Serializable {
	
	/**
	 * Implementations must stay Serializable, since the interface extends it.
	 */
	Long getId();
	TitleListType getType();
	String getName();
	String getDescription();
}

/*
 * Lists partner kinds, each with a fixed integer id; getById maps an id back to its constant.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

public enum PartnerType implements Serializable {
	SELF(0),
	DISTRIBUTION(1),
	SOURCE(2);
	
	private final int typeId;
	
	PartnerType(int type) {
	    typeId = type;
	}
	
	public int getTypeId() {
		return typeId;
	}
	
	public static PartnerType getById(Long typeId) {
		if (typeId != null) {
			for (PartnerType t : PartnerType.values()) {
				if (t.getTypeId() == typeId.intValue()) {
					return t;
				}
			}
		}
		// Reached for a null id or one that matches no constant.
		return null;
	}

}

package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * A planner: the titles a source partner plans to deliver.
 */
public class Planner extends Schedule {

	private static final long serialVersionUID = 1L;

	public Planner() {
		super();
	}

	public Planner(Long sourcePartnerID, Date date) {
		super(sourcePartnerID, date);
	}

	@Override
	public TitleListType getType() {
		return TitleListType.PLANNER;
	}
}

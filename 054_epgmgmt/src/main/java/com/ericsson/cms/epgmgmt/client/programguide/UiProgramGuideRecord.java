/*
 * Adapts a UiProgramGuide to the table Record interface by holding it in a mutable field; getKey
 * always returns null, so records cannot be told apart by key.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuide;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiProgramGuideRecord implements Record<Long> {
	
	private UiProgramGuide programGuide;


	/**
	 * The no-argument form leaves programGuide null until setProgramGuide is called.
	 */
	public UiProgramGuideRecord() {
		super();
	}
	public UiProgramGuideRecord(UiProgramGuide programGuide) {
		super();
		this.programGuide = programGuide;
	}

	@Override
	public Long getKey() {
		// records carry no key
		return null;
	}
	public UiProgramGuide getProgramGuide() {
		return programGuide;
	}
	public void setProgramGuide(UiProgramGuide programGuide) {
		this.programGuide = programGuide;
	}

}

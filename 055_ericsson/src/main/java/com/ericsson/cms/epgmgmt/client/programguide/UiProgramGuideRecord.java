/*
 * Wraps a UiProgramGuide so the program guide can be carried as a table Record keyed by Long; the
 * guide is given either through the one-argument constructor or through the setter, and is read
 * back with getProgramGuide.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuide;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * This class is a wrapper class for program guide. 
 */
public class UiProgramGuideRecord implements Record<Long>{
    private UiProgramGuide programGuide;
    
    public UiProgramGuideRecord() {
    	
    }
    
    public UiProgramGuideRecord(UiProgramGuide programGuide) {
	this.programGuide = programGuide;
    }

    @Override
    public Long getKey() {
	return null;
    }

    public UiProgramGuide getProgramGuide() {
		return programGuide;
	}

	public void setProgramGuide(UiProgramGuide programGuide) {
		this.programGuide = programGuide;
	}
	
	
}

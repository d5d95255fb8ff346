package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a class that wraps a list of programs.
 */
public class ProgramsResult implements Result {
	/**
	 * Empty list by default; the constructor and setPrograms store the given reference unchanged,
	 * so it may become null.
	 */
	private List<UiProgram> programs = new ArrayList<UiProgram>();

	 /**
     * noarg constructor for Serializable. Do not delete.
     */
    public ProgramsResult() {}

    /**
     * Constructs a ProgramsResult
     * @param programs The list of client side programs in the response
     */
    public ProgramsResult(List<UiProgram> programs) { 
        this.programs = programs;
    }

    public List<UiProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<UiProgram> programs) {
        this.programs = programs;
    }
}

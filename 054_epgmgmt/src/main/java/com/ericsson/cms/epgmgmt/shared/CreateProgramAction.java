/*
 * Request to create the given UiProgram, answered with a BooleanResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;

public class CreateProgramAction implements Action<BooleanResult> {

	private UiProgram uiProgram;

	/**
	 * No-argument constructor for GWT RPC; uiProgram stays null until set.
	 */
	public CreateProgramAction() {
	}

	public CreateProgramAction(UiProgram uiProgram) {
		this.uiProgram = uiProgram;
	}

	public UiProgram getUiProgram() {
		return uiProgram;
	}

	public CreateProgramAction setUiProgram(UiProgram uiProgram) {
		this.uiProgram = uiProgram;
		return this;
	}

}

package com.ericsson.cms.contractmgmt.client.tab;

/**
 * The confirmation messages of a contract panel (saved, deleted...): one line a message, hidden
 * while there is none.
 */
public class SuccessPanel extends ErrorPanel {

	private static final String STYLE_NAME = "content-SuccessPanel";

	@Override
	protected String getPanelStyleName() {
		return STYLE_NAME;
	}
}

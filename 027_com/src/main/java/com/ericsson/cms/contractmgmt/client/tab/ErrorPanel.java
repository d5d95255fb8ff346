package com.ericsson.cms.contractmgmt.client.tab;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * The error messages of a contract panel: one line a message, hidden while there is none.
 */
public class ErrorPanel extends Composite {

	private static final String STYLE_NAME = "content-ErrorPanel";
	private static final String STYLE_MESSAGE = "content-ErrorPanel-message";

	private final FlowPanel messages = new FlowPanel();

	public ErrorPanel() {
		messages.setStylePrimaryName(getPanelStyleName());
		initWidget(messages);
		setVisible(false);
	}

	protected String getPanelStyleName() {
		return STYLE_NAME;
	}

	/** Shows this message alone, in place of any shown before. */
	public void showMessage(String message) {
		messages.clear();
		addMessage(message);
	}

	/** Adds a message under those already shown. */
	public void addMessage(String message) {
		Label line = new Label(message);
		line.setStylePrimaryName(STYLE_MESSAGE);
		messages.add(line);
		setVisible(true);
	}

	/** Removes every message and hides the panel. */
	public void reset() {
		messages.clear();
		setVisible(false);
	}
}

/*
 * Draws a fixed 100 by 6 pixel grey track holding a coloured bar whose width starts at 0% and is
 * set as a CSS length by setProgress.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

public class ProgressWidget extends Composite {

	private final SimplePanel progressBar;

	public ProgressWidget() {
		SimplePanel w = new SimplePanel();
		w.setWidth("100px");
		w.setHeight("6px");
		w.getElement().getStyle().setBackgroundColor("#EFEFEF");

		progressBar = new SimplePanel();
		progressBar.setWidth("0%");
		progressBar.setHeight("6px");
		progressBar.getElement().getStyle().setBackgroundColor("#953782");

		w.setWidget(progressBar);
		initWidget(w);
	}

	/**
	 * The value is used as a CSS width, so "40%" fills 40 of the track's 100 pixels.
	 */
	public void setProgress(String value) {
		progressBar.setWidth(value);
	}
}

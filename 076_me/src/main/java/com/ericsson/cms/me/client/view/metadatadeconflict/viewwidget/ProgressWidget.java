/*
 * Draws a fixed 100-pixel grey track holding a coloured inner bar whose CSS width shows the
 * progress.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict.viewwidget;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;

public class ProgressWidget extends Composite {

	private final SimplePanel progressBar;
	
	public ProgressWidget() {
		//Create Background of widget	
		SimplePanel progressBack = new SimplePanel();
		progressBack.setWidth("100px");
		progressBack.setHeight("6px");
		progressBack.getElement().getStyle().setBackgroundColor("#EFEFEF");
		//Create progressbar
		progressBar = new SimplePanel();
		// The bar starts empty until setProgress gives it a width.
		progressBar.setWidth("0%");
		progressBar.setHeight("6px");
		progressBar.getElement().getStyle().setBackgroundColor("#953782");
		//Add progressbar to background
		progressBack.setWidget(progressBar);
		initWidget(progressBack);
	}
	
    /**
     * The argument goes straight into the CSS width, so callers must include the unit, as in 40%.
     */
    public void setProgress(String value) {
        progressBar.setWidth(value);
    }

}

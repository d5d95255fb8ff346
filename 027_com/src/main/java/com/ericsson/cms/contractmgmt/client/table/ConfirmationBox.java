/*
 * Dialog box captioned with the given text, holding an OK and a Cancel button. Their click
 * handlers record the answer in confirmation and clear waiting. confirm() hides the dialog and
 * returns the recorded answer.
 */
package com.ericsson.cms.contractmgmt.client.table;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class ConfirmationBox extends DialogBoxContainer {

	private static ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
	/**
	 * True only after the OK handler runs; the Cancel handler sets it back to false.
	 */
	boolean confirmation = false;
	boolean waiting = false;
	
	public ConfirmationBox(String displayText) {
		
		super(false, true);
		this.setText(displayText);
		
		// Neither button's handler hides the dialog; hiding is done in confirm().
		ButtonWidget yesButton=new ButtonWidget(constants.buttonLabelOk());

		yesButton.removeStyleName("gwt-Button");
		yesButton.addStyleName("ebBtn");
		yesButton.addStyleName("ebBtn_color_green");
		yesButton.addClickHandler(new ClickHandler() { 
			
			@Override
			public void onClick(ClickEvent event) {
			
				confirmation = true;
				waiting = false;
			}
		});
		
		ButtonWidget noButton=new ButtonWidget(constants.cancelButtonName());
		noButton.removeStyleName("gwt-Button");
		noButton.addStyleName("ebBtn");
		noButton.addClickHandler(new ClickHandler() { 
			
			@Override
			public void onClick(ClickEvent event) {
				confirmation = false;
				waiting = false;
			}
		});
		
		HorizontalContainer buttonRow = new HorizontalContainer();
		buttonRow.add(yesButton);
		buttonRow.setCellHorizontalAlignment(yesButton, HorizontalPanel.ALIGN_RIGHT);
		
		buttonRow.add(noButton);
		// OK is right-aligned in its cell and Cancel left-aligned, so the two buttons meet in the
		// middle of the row.
		buttonRow.setCellHorizontalAlignment(noButton, HorizontalPanel.ALIGN_LEFT);
		
		buttonRow.addStyleName("cms_button_container");
		this.setWidget(buttonRow);
	}

	public boolean confirm()
	{
		waiting = true;
		while (!waiting)
		{
			;
		}
		super.hide();
		
		return confirmation;
	}

}

/*
 * Bundles the remove, add and error-status buttons that a dynamic row can place in a horizontal
 * container, each created once per bar. Row widgets can delegate to it: enabling an action shows
 * its button and registers a click handler, while disabling hides the button and clears its
 * handlers.
 */
package com.ericsson.cms.epgmgmt.client.widget.table;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.ButtonWidget;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class DynamicRowActionButtonBar {
	protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	private final ButtonWidget addButton = ButtonFactory.createAddRowSmallImageButton("");
	private final ButtonWidget removeButton = ButtonFactory.createDeleteRowSmallImageButton("");
	private final ButtonWidget errorStatusIcon = ButtonFactory.createInputErrorStatusIcon("");

	public ButtonWidget getAddButton() {
		return addButton;
	}

	public ButtonWidget getRemoveButton() {
		return removeButton;
	}

	public ButtonWidget getErrorStatusIcon() {
		return errorStatusIcon;
	}

	public void setVisible(boolean visible) {
		this.removeButton.setVisible(visible);
		this.addButton.setVisible(visible);
		this.errorStatusIcon.setVisible(visible);
	}

	public void attach(HorizontalContainer mainContainer) {
		// Buttons are added in remove, add, error order, which sets their order within the
		// container.
		mainContainer.add(removeButton);
		mainContainer.add(addButton);
		mainContainer.add(errorStatusIcon);
	}

	public void detach(HorizontalContainer mainContainer) {
		mainContainer.remove(removeButton);
		mainContainer.remove(addButton);
		mainContainer.remove(errorStatusIcon);
	}

	public void enableAddAction(ClickHandler handler) {
		addButton.setVisible(true);
		// Each call registers another handler; disableAddAction is what clears them.
		addButton.addClickHandler(handler);
	}

	public void disableAddAction() {
		addButton.setVisible(false);
		addButton.cleanClickHandler();
	}

	public void enableRemoveAction(ClickHandler handler) {
		removeButton.setVisible(true);
		removeButton.addClickHandler(handler);
	}

	public void disableRemoveAction() {
		removeButton.setVisible(false);
		removeButton.cleanClickHandler();
	}

	public void setErrorStatus(boolean error) {
		// The error state is shown only through the icon's visibility.
		errorStatusIcon.setVisible(error);
	}
}

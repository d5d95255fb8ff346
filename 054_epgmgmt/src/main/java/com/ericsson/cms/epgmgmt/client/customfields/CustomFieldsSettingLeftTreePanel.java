/*
 * Builds a GWT tree with three fixed entries for schedule, program and station, each carrying an
 * upper-case key as its user object, and passes selection changes to the caller's handler. The
 * first entry is selected before the handler is attached, so building the panel does not notify
 * the caller.
 */
package com.ericsson.cms.epgmgmt.client.customfields;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;

public class CustomFieldsSettingLeftTreePanel extends Composite {

	private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	private final Tree tree = new TreeWidget();

	public CustomFieldsSettingLeftTreePanel(SelectionHandler<TreeItem> selectionHandler) {

		tree.getElement().setAttribute("style", "position:relative;left:-18px");
		String[] treeItmes = { constants.scheduleLabel(), constants.programLabel(), constants.stationLabel() };
		// Matched to the labels by index, so both arrays must keep the same length and order.
		String[] dataValues = {"SCHEDULE", "PROGRAM", "STATION"};

		for(int i = 0; i < treeItmes.length; ++i) {
			String label = treeItmes[i];
			TreeItem treeItem = new TreeItem(new LabelWidget(label));
			treeItem.setUserObject(dataValues[i]);
			tree.addItem(treeItem);
			Element firstChild = DOM.getFirstChild(treeItem.getElement());
			firstChild.setAttribute("style", "display:block");
		}

		// At this point no handler is registered yet, so this selection reaches no listener.
		tree.setSelectedItem(tree.getItem(0));
		initWidget(tree);

		tree.addSelectionHandler(selectionHandler);
	}

	public TreeItem getSelectedItem() {
		return this.tree.getSelectedItem();
	}

	/**
	 * With fireEvents false the selection changes without calling the handler registered in the
	 * constructor.
	 */
	public void setSelectedItem(TreeItem selectedTreeItem, boolean fireEvents) {
		this.tree.setSelectedItem(selectedTreeItem, fireEvents);
	}
}

/*
 * Builds a two-entry navigation tree, schedule first and then program. Each item carries a string
 * user object naming the table it stands for, and selection changes are forwarded to the caller's
 * handler.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;

public class EditablePgFieldsSettingLeftTreePanel extends Composite {
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final Tree tree;
    private final String PROGRAM_TABLE = "programLabel";
    private final String SCHEDULE_TABLE = "scheduleLabel";
    
    public EditablePgFieldsSettingLeftTreePanel(SelectionHandler<TreeItem> handler) {
	tree = new TreeWidget();
        tree.getElement().setAttribute("style", "position:relative;left:-18px");
	TreeItem scheduleItem = new TreeItem(new LabelWidget(constants.scheduleLabel()));
	// Selection handlers can tell the entries apart by this user object rather than by the label
	// text.
	scheduleItem.setUserObject(SCHEDULE_TABLE);
	tree.addItem(scheduleItem);
	DOM.getFirstChild(scheduleItem.getElement()).setAttribute("style", "display:block");
	

	TreeItem programItem = new TreeItem(new LabelWidget(constants.programLabel()));
	programItem.setUserObject(PROGRAM_TABLE);
	tree.addItem(programItem);
	DOM.getFirstChild(programItem.getElement()).setAttribute("style", "display:block");
	


	// The schedule entry is selected before the handler is attached, so this initial selection
	// never reaches it. Later setSelectedItem calls with fireEvents true do reach it.
	tree.setSelectedItem(tree.getItem(0));
	initWidget(tree);
	tree.addSelectionHandler(handler);
    }
    
    public TreeItem getSelectedItem(){
	return tree.getSelectedItem();
    }

    public void setSelectedItem(TreeItem item, boolean fireEvents) {
	tree.setSelectedItem(item, fireEvents);
    }
}

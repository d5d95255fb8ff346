package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

/**
 * A pop-up tree of the title metadata fields a schedule can name: picking a field (a node without
 * children) hands it to the selection handlers and closes the pop-up. Read-only, it only shows the
 * field chosen before.
 */
public class MetadataSelector extends PopupPanel implements HasSelectionHandlers<UiMetadataTree> {

	private static final String STYLE_NAME = "scheduler-MetadataSelector";

	private final Tree tree = new Tree();

	public MetadataSelector(UiMetadataTree metadataTree, final boolean readOnly, String selectedFullDisplayName) {
		super(true);
		setStylePrimaryName(STYLE_NAME);
		if (metadataTree != null) {
			for (UiMetadataTree child : metadataTree.getChildren()) {
				tree.addItem(item(child, selectedFullDisplayName));
			}
		}
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
			@Override
			public void onSelection(SelectionEvent<TreeItem> event) {
				UiMetadataTree node = (UiMetadataTree) event.getSelectedItem().getUserObject();
				if (!readOnly && (node.getChildren() == null || node.getChildren().isEmpty())) {
					SelectionEvent.fire(MetadataSelector.this, node);
					hide();
				}
			}
		});
		setWidget(new ScrollPanel(tree));
	}

	private TreeItem item(UiMetadataTree node, String selectedFullDisplayName) {
		TreeItem item = new TreeItem();
		item.setText(node.getDisplayName());
		item.setUserObject(node);
		if (node.getChildren() != null) {
			for (UiMetadataTree child : node.getChildren()) {
				TreeItem childItem = item(child, selectedFullDisplayName);
				item.addItem(childItem);
				if (childItem.getState() || childItem.isSelected()) {
					item.setState(true);
				}
			}
		}
		if (selectedFullDisplayName != null && selectedFullDisplayName.equals(node.getFullDisplayName())) {
			item.setSelected(true);
			item.setState(true);
		}
		return item;
	}

	/** Shows the pop-up with its top left corner at this place of the page. */
	public void show(int x, int y) {
		setPopupPosition(x, y);
		show();
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<UiMetadataTree> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}

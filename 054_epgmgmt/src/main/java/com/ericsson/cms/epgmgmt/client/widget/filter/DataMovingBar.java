/*
 * A narrow vertical strip of four image buttons that move filter records into or out of the
 * selection. Each click only delegates to the shared SelectorMediator, which does the actual
 * moving. The buttons sit in one FlexTable column, separated by spacer labels.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;

public class DataMovingBar extends VerticalPanel {
	private SelectorMediator mediator;
	/**
	 * The same width is applied to both the panel and the inner table, so the strip stays 30px
	 * wide.
	 */
	private String width = "30px";

	public DataMovingBar(SelectorMediator selectorMediator) {
		this.mediator = selectorMediator;

		setWidth(this.width);

		// The first two buttons remove records from the selection: the whole current page or only
		// the checked rows.
		Image moveCurrPageToLeftButton = FilterButtonFactory.createMoveCurrPageToLeftButton();
		moveCurrPageToLeftButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				DataMovingBar.this.mediator.removeCurrentPageFromSelection();
			}
		});

		Image moveSelectedToLeftButton = FilterButtonFactory.createMoveRecordsToLeftButton();
		moveSelectedToLeftButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				DataMovingBar.this.mediator.removeSelectedDataFromSelection();
			}
		});

		// The button built by createRemoveRecordsFromLeftButton adds the checked rows to the
		// selection. The next one adds the whole current page.
		Image moveSelectedToRightButton = FilterButtonFactory.createRemoveRecordsFromLeftButton();
		moveSelectedToRightButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				DataMovingBar.this.mediator.addSelectedToSelection();
			}
		});

		Image moveCurrPageToRightButton = FilterButtonFactory.createRemoveCurrPageFromLeftButton();
		moveCurrPageToRightButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				DataMovingBar.this.mediator.addCurrentPageToSelection();
			}

		});

		FlexTable table = new FlexTable();
		table.setStylePrimaryName("epg-table-cell");
		table.setWidth(this.width);

		// The buttons go in rows 1, 3, 7 and 9, with spacers of 20px, 10px, 20px and 10px height
		// in rows 0, 2, 5 and 8. Rows 4 and 6 stay empty, which widens the gap between the add
		// pair and the remove pair.
		table.setWidget(0, 0,WidgetUtils.createLabel(" ", "1px", "20px"));
		table.setWidget(1, 0, moveSelectedToRightButton);
		table.setWidget(2, 0, WidgetUtils.createLabel(" ", "1px", "10px"));
		table.setWidget(3, 0, moveCurrPageToRightButton);
		table.setWidget(5, 0, WidgetUtils.createLabel(" ", "1px", "20px"));
		table.setWidget(7, 0, moveCurrPageToLeftButton);
		table.setWidget(8, 0, WidgetUtils.createLabel(" ", "1px", "10px"));
		table.setWidget(9, 0, moveSelectedToLeftButton);

		add(table);
	}
}

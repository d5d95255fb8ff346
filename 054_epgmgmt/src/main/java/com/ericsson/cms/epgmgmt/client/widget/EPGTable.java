package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * Class to control the layout (button location) for {@link Table}.
 * 
 * 
 */
public class EPGTable extends Composite {

	/**
	 * Constructor.
	 * 
	 * @param table
	 *            the table for the button set
	 * @param topRight
	 *            the top right button, can be null
	 * @param bottomLeft
	 *            the bottom left button, can be null
	 */
	public EPGTable(Table<?, ?> table, HorizontalContainer topRight,
			Widget bottomLeft) {
		super();
		if (topRight != null) {
			topRight.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
			HorizontalContainer topPanel = table.getTopPanel();
			topPanel.add(topRight);
			// Full width gives the right-aligned cell room to sit at the far edge.
			topPanel.setWidth("100%");
			topPanel.setCellHorizontalAlignment(topRight,
					HasHorizontalAlignment.ALIGN_RIGHT);
		}

		if (bottomLeft != null) {
			SimplePanel simplePanel = new SimplePanel(bottomLeft);
			simplePanel.setStyleName("epg-table-bottom-left-adjust");
			HorizontalContainer bottomPanel = table.getBottomPanel();
			// Index 0 places the widget before anything already in the table's bottom panel.
			bottomPanel.insert(simplePanel, 0);
			bottomPanel.setCellVerticalAlignment(simplePanel,
					HasVerticalAlignment.ALIGN_MIDDLE);
		}

		// The table itself becomes this composite's widget. The top and bottom panels changed
		// above are the table's own panels.
		initWidget(table);
	}

}

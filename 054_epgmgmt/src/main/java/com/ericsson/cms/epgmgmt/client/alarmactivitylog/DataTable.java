/*
 * Wraps a table so that any extra widgets, such as a toolbar, sit in a horizontal row at the left
 * of the table's bottom panel, centred vertically.
 */
package com.ericsson.cms.epgmgmt.client.alarmactivitylog;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class DataTable extends Composite{

	public DataTable(final Table<?, ?> table, final Widget... bottomLefts) {
		if (bottomLefts!=null) {
			final HorizontalContainer simplePanel = new HorizontalContainer();
			simplePanel.setStyleName("epg-table-bottom-left-adjust");
			for (int i=0; i <bottomLefts.length; i++) {
				simplePanel.add(bottomLefts[i]);
			}

			final HorizontalContainer bottomPanel = table.getBottomPanel();
			// Index 0 puts the row before whatever the bottom panel already holds; an empty
			// argument list still inserts an empty row.
			bottomPanel.insert(simplePanel, 0);
			bottomPanel.setCellVerticalAlignment(simplePanel, HasVerticalAlignment.ALIGN_MIDDLE);
		}

		initWidget(table);
	}

}

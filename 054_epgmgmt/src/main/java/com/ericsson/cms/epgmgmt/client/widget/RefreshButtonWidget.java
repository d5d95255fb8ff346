/*
 * Provides a refresh button, an auto-refresh checkbox and an interval list of 15, 30 or 60 seconds
 * for one table given through setTable. A manual click or each timer tick calls refreshTable,
 * which first initializes the table if needed and then refreshes it. The instance's single timer
 * starts when the box is ticked, is rescheduled when the interval list is clicked or the widget is
 * attached again, and stops when the box is unticked or the widget is detached.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;

public class RefreshButtonWidget extends Composite {
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	private static final String REFRESH_CHECKBOX_STYPE = "epg-refreshCheckBox";

	/**
	 * Milliseconds used both as the fallback period and as the period for the smallest choice, 15
	 * seconds.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL = 15000;

	/**
	 * Choices in seconds, in ascending order; the first and last entries bound the accepted range,
	 * and the first also scales seconds to milliseconds.
	 */
	private static final Long[] intervalValue = { 15l, 30l, 60l };

	private final CheckBoxWidget refreshCheck = new CheckBoxWidget(constants.enableAutoRefresh());

	/**
	 * One timer per instance, so each instance's checkbox drives the timer that refreshes its
	 * own table.
	 */
	private Timer refreshTimer;

	private final TypedListBoxWidget<Long> refreshInterval = new TypedListBoxWidget<Long>(
			(IValueConverter) new com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter());

	/**
	 * Null until setTable is called; refreshes before that do nothing.
	 */
	private Table<?, ?> table;

	private HorizontalContainer buttonContainer;

	public RefreshButtonWidget() {
		ButtonWidget refreshButton = ButtonFactory.createRefreshImageButton(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				refreshTable();
			}
		});

		// Stops any existing timer of this instance before replacing it.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = setupRefreshTimer();

		refreshCheck.setValue(false);
		refreshCheck.addStyleName(REFRESH_CHECKBOX_STYPE);
		setupRefreshInterval();

		refreshCheck.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (refreshCheck.getValue()) {
					int interval = refreshInterval.getValue().intValue();
					// Interval 30 gives 30 * 15000 / 15 = 30000 ms; a value outside 15 to 60 falls
					// back to 15000 ms.
					if ((interval >= intervalValue[0]) && (interval <= intervalValue[2])) {
						refreshTimer.scheduleRepeating(interval * DEFAULT_REFRESH_INTERVAL / intervalValue[0].intValue());
					} else {
						refreshTimer.scheduleRepeating(DEFAULT_REFRESH_INTERVAL);
					}

					// Refreshes at once when the box is ticked instead of waiting for the first
					// period.
					refreshTimer.run();
				} else {
					if (refreshTimer != null) {
						refreshTimer.cancel();
					}
				}
			}
		});

		buttonContainer = new HorizontalContainer();
		buttonContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		buttonContainer.add(refreshButton);
		setButtonStyle(refreshButton);
		buttonContainer.add(refreshCheck);
		buttonContainer.add(refreshInterval);
		refreshCheck.setWidth("160px");
		buttonContainer.setCellWidth(refreshCheck, "160px");
		buttonContainer.setCellWidth(refreshInterval, "52px");
		buttonContainer.setCellVerticalAlignment(refreshCheck, HasVerticalAlignment.ALIGN_MIDDLE);
		buttonContainer.setCellVerticalAlignment(refreshInterval, HasVerticalAlignment.ALIGN_MIDDLE);
		HorizontalContainer mainContainer = new HorizontalContainer();
		mainContainer.add(buttonContainer);
		initWidget(mainContainer);
	}

	/**
	 * insert a new button at the first column of the RefreshButton Widget.
	 * 
	 * @param button
	 */
	public void insertButtonAtFirstColumn(ButtonWidget button) {
		// Index 0 puts the button before the refresh button and before any button inserted
		// earlier; it gets the same 90px cell as the refresh button.
		buttonContainer.insert(button, 0);
		setButtonStyle(button);
	}

	private void setButtonStyle(ButtonWidget button) {
		buttonContainer.setCellWidth(button, "90px");
		buttonContainer.setCellVerticalAlignment(button, HasVerticalAlignment.ALIGN_MIDDLE);
	}

	public void refreshTable() {
		if (table == null) {
			return;
		}

		// An uninitialized table is initialized asynchronously and refreshed only in the success
		// callback; on failure an alert shows the error and no refresh happens.
		if (!table.isInitialized()) {
			table.initialize(new NeptuneAsyncCallback<Void>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					PopupBuilder.alert("get initialize table failed!! \n " + caught);
				}

				@Override
				public void onNeptuneSuccess(Void result) {
					table.refresh();
				}
			});
		} else {
			table.refresh();
		}

	}

	/**
	 * Returns a timer that is not scheduled; it only fires once the checkbox handler or
	 * scheduleWhileAutoRefresh schedules it.
	 */
	private Timer setupRefreshTimer() {
		Timer t = new Timer() {
			@Override
			public void run() {
				refreshTable();
			}
		};
		t.cancel();

		return t;
	}

	private void setupRefreshInterval() {
		refreshInterval.clear();
		for (int i = 0; i < intervalValue.length; i++) {
			refreshInterval.addItem(intervalValue[i] + " " + constants.secondAbbr(), intervalValue[i]);
		}
		// Selecting the first entry, 15 seconds, makes the default period match
		// DEFAULT_REFRESH_INTERVAL.
		refreshInterval.setSelectedItem(intervalValue[0]);

		refreshInterval.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				scheduleWhileAutoRefresh();
			}
		});
	}

	/**
	 * Reschedules with the selected interval only while the box is ticked, replacing the earlier
	 * schedule; unlike the checkbox handler it does not refresh at once.
	 */
	private void scheduleWhileAutoRefresh() {
		if (refreshCheck.getValue()) {
			int interval = refreshInterval.getValue().intValue();
			if ((interval >= intervalValue[0]) && (interval <= intervalValue[2])) {
				refreshTimer.scheduleRepeating(interval * DEFAULT_REFRESH_INTERVAL / intervalValue[0].intValue());
			} else {
				refreshTimer.scheduleRepeating(DEFAULT_REFRESH_INTERVAL);
			}
		}
	}

	public void setTable(Table<?, ?> table) {
		this.table = table;
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Auto-refresh stopped on detach starts again when the widget is shown again.
		scheduleWhileAutoRefresh();
	}

	@Override
	protected void onUnload() {
		// A detached widget, e.g. a result panel replaced by a new search, stops refreshing.
		refreshTimer.cancel();
		super.onUnload();
	}
}

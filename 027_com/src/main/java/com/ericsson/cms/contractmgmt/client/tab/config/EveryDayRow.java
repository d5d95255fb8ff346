package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

/**
 * The schedule of the expiry e-mails: every day at a time of day, written as the scheduler's timers
 * read it (h:mm AM/PM).
 */
public class EveryDayRow extends HorizontalContainer {

	private static final String DEFAULT_TIME = "6:00 AM";

	private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);

	private final TextBoxWidget time = new TextBoxWidget(DEFAULT_TIME);

	public EveryDayRow() {
		add(new LabelWidget(constants.everyDayAtLabel()));
		add(time);
	}

	/** Shows the time of this schedule. */
	public void setScheduleInfo(ScheduleInfo scheduleInfo) {
		if (scheduleInfo.getSpecificTime() != null) {
			time.setText(scheduleInfo.getSpecificTime());
		}
	}

	/** The schedule shown: every 1 day at the time entered. */
	public ScheduleInfo getScheduleInfo() {
		ScheduleInfo info = new ScheduleInfo();
		info.setScheduleType(ScheduleType.EVERY_N_DAYS);
		info.setnDays(1);
		info.setSpecificTime(time.getText().trim());
		return info;
	}
}

/*
 * Shows a job's progress as a table cell view: a running or queuing job gets a progress bar, a
 * percentage label and a cancel icon in one row, and any other status gets a blank label. All
 * widgets are built once in the constructor from the given job, and the view's value accessors do
 * nothing, so the cell only displays.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.ericsson.cms.epgmgmt.client.task.CancelTaskHandler;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.ViewBase;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class ProgressBarView extends ViewBase<String> {

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private static final int SPACING_6 = 6;

	private HorizontalContainer mainWidget;

	public ProgressBarView(UIJobStatus job, CancelTaskHandler cancelTaskHandler) {
		super("");
		mainWidget = new HorizontalContainer();

		// Queuing jobs get the same three widgets as running ones, so the cancel icon sits in the
		// same place; only the bar and label are hidden below.
		if (job.getJobStatus() == JobStatus.RUNNING || job.getJobStatus() == JobStatus.QUEUING) {
			ProgressWidget progressWidget = new ProgressWidget();
			LabelWidget labelWidget = new LabelWidget();
			// A minimum width keeps the cancel icon from moving with the length of the text, such
			// as 5% versus 100%.
			labelWidget.getElement().setAttribute("style", "min-width:30px");
			Widget cancelWidget = createCancelWidget(job, cancelTaskHandler);

			mainWidget.add(progressWidget);
			mainWidget.add(labelWidget);
			mainWidget.add(cancelWidget);

			mainWidget.setSpacing(SPACING_6);

			mainWidget.setCellVerticalAlignment(progressWidget, HasVerticalAlignment.ALIGN_MIDDLE);
			mainWidget.setCellVerticalAlignment(labelWidget, HasVerticalAlignment.ALIGN_MIDDLE);
			mainWidget.setCellVerticalAlignment(cancelWidget, HasVerticalAlignment.ALIGN_MIDDLE);

			// One string drives both widgets: progress 40 gives "40%", which becomes both the
			// bar's CSS width and the label text.
			String val = job.getProgress() + "%";
			progressWidget.setProgress(val);
			labelWidget.setText(val);

			if (job.getJobStatus() == JobStatus.QUEUING) {
				// Hidden visibility keeps the widgets' space in the row, so the cancel icon stays
				// aligned with the icons of running jobs.
				progressWidget.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
				labelWidget.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
			}
		} else {
			mainWidget.add(new LabelWidget(""));
		}
	}

	/**
	 * The job is attached to the image before the cancel handler is added, and a job that cannot
	 * be cancelled has its icon disabled through WidgetUtils with the job's current step.
	 */
	private Widget createCancelWidget(UIJobStatus job, CancelTaskHandler cancelTaskHandler) {

		EventImage<UIJobStatus> image = new ToggleImage<UIJobStatus>("cms_epgmgmt_ui/resources/controls/"
				+ "close_exit_icon.svg", constants.buttonLabelCancel());

		image.setAttached(job);
		image.addClickHandler(cancelTaskHandler);

		if (!job.isCancellable()) {
			WidgetUtils.disableTaskCancelButton(image, job.getStep());
		}

		return image;
	}

	@Override
	public Widget getWidget() {
		return mainWidget;
	}

	@Override
	public void release() {
		// nothing need to release
	}

	@Override
	protected String getViewValue() {
		return null;
	}

	@Override
	public void setViewValue(String value) {
		// This view doesn't need to set return.
	}

	@Override
	protected void preInitialValueSet() {
		// we set the widget at constructor.
	}
}

/*
 * Supplies the data for a job-status table: seven columns, each turning a UIJobStatus into a cell
 * view, and rows fetched by one RPC that returns all job statuses. Before rows reach the table,
 * consecutive rows for the same partner are trimmed so only the first shows the partner name.
 * initialize completes at once, and single-record lookup does nothing.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.ImageLabelView;
import com.ericsson.cms.epgmgmt.client.widget.ProgressBarView;
import com.ericsson.cms.epgmgmt.shared.GetAllJobStatusAction;
import com.ericsson.cms.epgmgmt.shared.JobStatusListResult;
import com.google.common.collect.Lists;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.List;

public class TaskDataProvider implements DataProvider<String, UIJobStatus> {

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	/**
	 * Columns are listed in display order, with the partner name first and the progress bar last.
	 */
	private final List<Column<?, UIJobStatus>> columns = Lists.newArrayList();
	/**
	 * Width and height in pixels for the status icon cell.
	 */
	private static final double WIDTH_PX = 32.0;
	private static final double HEIGHT_PX = 32.0;

	/**
	 * setColumnStyle must run after all columns are added, because it styles only what the list
	 * holds at that moment.
	 */
	public TaskDataProvider() {
		columns.add(createParnterNameColumn());
		columns.add(createTaskColumn());
		columns.add(createTypeColumn());
		columns.add(createStatusColumn());
		columns.add(createProviderTaskNodeColumn());
		columns.add(createJobStepColumn());
		columns.add(createJobProgressColumn());
		setColumnStyle();
	}

	private ColumnBase<String, UIJobStatus> createJobProgressColumn() {
		return new ColumnBase<String, UIJobStatus>(constants.jobProgressLabel(), constants.jobProgressLabel()) {
			@Override
			public View<String> getView(final UIJobStatus record) {
				// Each row gets its own progress bar, bundled with a CancelTaskHandler for that
				// row's job.
				final View<String> v = new ProgressBarView(record, new CancelTaskHandler());
				return v;
			}
		};
	}

	private ColumnBase<String, UIJobStatus> createJobStepColumn() {
		return new ColumnBase<String, UIJobStatus>(constants.jobStepLabel(), constants.jobStepLabel()) {
			@Override
			public View<String> getView(final UIJobStatus record) {
				final String val = record.getStep();
				return (View) new LabelStringView(val);
			}
		};
	}

	private ColumnBase<String, UIJobStatus> createProviderTaskNodeColumn() {
		return new ColumnBase<String, UIJobStatus>(constants.providerTaskNodeLabel(), constants.providerTaskNodeLabel()) {
			@Override
			public View<String> getView(final UIJobStatus record) {
				// A null node address is shown as an empty label instead of being passed through.
				final String val = record.getNodeAddress() == null ? "" : record.getNodeAddress();
				return (View) new LabelStringView(val);
			}
		};
	}

	private ColumnBase<String, UIJobStatus> createStatusColumn() {
		return new ColumnBase<String, UIJobStatus>(constants.jobStatusLabel(), constants.jobStatusLabel()) {
			@Override
			public View<String> getView(final UIJobStatus record) {
				final TaskStatusInfoWrapper info = new TaskStatusInfoWrapper(record, false);
				// The label text is empty, so the status shows only as an image, with the
				// wrapper's title as its text.
				ImageLabelView v = new ImageLabelView("", info.getTitle(), info.getImageUrl());
				v.getWidget().getElement().getStyle().setWidth(WIDTH_PX, Style.Unit.PX);
				v.getWidget().getElement().getStyle().setHeight(HEIGHT_PX, Style.Unit.PX);
				return v;
			}
		};
	}

	private ColumnBase<String, UIJobStatus> createTypeColumn() {
		return new ColumnBase<String, UIJobStatus>(constants.jobTypeLabel(), constants.jobTypeLabel()) {
			@Override
			public View<String> getView(final UIJobStatus record) {
				// The job type is shown through its localization key and is not printed raw.
				final String jobTypeLable = constants.getString(record.getJobType().getLocalizeKey());
				return (View) new LabelStringView(jobTypeLable);
			}
		};
	}

	private ColumnBase<String, UIJobStatus> createTaskColumn() {
		return new ColumnBase<String, UIJobStatus>(constants.jobTaskNameLabel(), constants.jobTaskNameLabel()) {
			@Override
			public View<String> getView(final UIJobStatus record) {

				return (View) new LabelStringView(record.getTaskName());
			}
		};
	}

	private ColumnBase<String, UIJobStatus> createParnterNameColumn() {
		return new ColumnBase<String, UIJobStatus>(constants.jobPartnerNameLable(), constants.jobPartnerNameLable()) {
			@Override
			public View<String> getView(final UIJobStatus record) {
				return (View) new LabelStringView(record.getPartnerName());
			}
		};
	}

	private void setColumnStyle() {
		// The cast holds because every create method above returns a ColumnBase.
		for (Column<?, UIJobStatus> column : columns) {
			((ColumnBase<?, UIJobStatus>) column).setCellStyle("nwt-TableColumnPanel-dataCell-text");
		}
	}

	@Override
	public void initialize(final AsyncCallback<Void> callback) {
		// There is nothing to prepare, so the table may start fetching records immediately.
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, UIJobStatus>> getColumns() {
		return columns;
	}

	@Override
	public void getRecord(String key, AsyncCallback<UIJobStatus> callback) {
		// Not applicable.
	}

	 
	@Override
	public void getRecords(final AsyncCallback<List<UIJobStatus>> callback) {
		// This code completes the table's callback on success and on failure.
		rpc.executeImmediate(new GetAllJobStatusAction(), new UIHandler<JobStatusListResult>() {
			@Override
			public void onSuccess(final JobStatusListResult result) {
				callback.onSuccess(createUiTaskRecord(result.getStatusList()));
			}

			@Override
			public boolean handleFailure(final Throwable caught) {
				callback.onFailure(caught);
				return super.handleFailure(caught);
			}
		});
	}

	// Blanks the partner name on rows that repeat the previous row's partner
	private List<UIJobStatus> createUiTaskRecord(List<UIJobStatus> result) {
		// Starting from null means the first row keeps its name. Partners A, A, B, A become A,
		// blank, B, A, because only adjacent repeats are blanked, so this depends on the server's
		// row order. Records are changed in place.
		String lastPartnerName = null;
		for (final UIJobStatus uiTask : result) {
			if (uiTask.getPartnerName().equals(lastPartnerName)) {
				uiTask.setPartnerName("");
			} else {
				lastPartnerName = uiTask.getPartnerName();
			}
		}
		return result;
	}

	
	
	@Override
	public boolean isRecordCountEnabled() {
		// Lets the table display a record count.
		return true;
	}

	@Override
	public boolean isCheckboxEnabled() {
		// No selection checkboxes on job-status rows.
		return false;
	}


}

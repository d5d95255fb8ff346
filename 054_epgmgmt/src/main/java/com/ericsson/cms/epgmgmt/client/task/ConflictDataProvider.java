/*
 * Supplies a paged table of task conflict rows, with a program-name column carrying a hover tip,
 * one text column per requested field, and a trailing radio-button column. getRecords asks the
 * dispatch service for one page, using the page number and size from the parent page feature. That
 * feature must be set through setParentPageFeature before any fetch. Each response updates the
 * record count, the message area and the busy indicator. Each rendered row adds its radio button
 * to a shared map that callers read through getChecked and that is emptied whenever a fetch
 * returns.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.TaskConflictResult;
import com.ericsson.cms.epgmgmt.client.model.TaskConflictResult.RecordRow;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.CustomizableHorizontalView;
import com.ericsson.cms.epgmgmt.client.widget.basic.RadioButtonWidget;
import com.ericsson.cms.epgmgmt.shared.GetTaskConflictAction;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConflictDataProvider implements DataProvider<String, TaskConflictResult.RecordRow> {

    private final List<Column<?, RecordRow>> columns = new ArrayList<Column<?, RecordRow>>();

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    private PageFeature parentPageFeature;

    private final MessageArea messageArea;

    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    private final BusyIndicator busyIndicator = new BusyIndicator();
    /**
     * Radio buttons keyed by program id and record id
     */
    private final Map<String, RadioButtonWidget> checked = new HashMap<String, RadioButtonWidget>();
    protected final long taskId;

    /**
     * Columns are built in a fixed order: program name, then one column per entry of fieldName in
     * list order, then the radio column. Each field string serves as both the column name and the
     * row property to read, and its header text is looked up in the constants by that same string.
     * An empty list leaves just the two fixed columns.
     */
    public ConflictDataProvider(List<String> fieldName, MessageArea messageArea, long taskId) {
        addProgramNameColumn();
        for (String field : fieldName) {
            ColumnBase<String, TaskConflictResult.RecordRow> dateTextColumn = createConflictingColumn(field, constants.getString(field),
                    field);
            columns.add(dateTextColumn);
        }
        addCheckboxColumn();

        this.taskId = taskId;
        this.messageArea = messageArea;

    }

    @Override
    public void getRecord(String key, AsyncCallback<RecordRow> callback) {
    }

    /**
     * Nothing needs loading up front, so initialization reports success at once.
     */
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public List<Column<?, RecordRow>> getColumns() {
        return columns;
    }

    /**
     * The page number and size are read from the parent page feature when the request is built, so
     * calling this while it is still null fails before anything is sent.
     */
    public void getRecords(final AsyncCallback<List<RecordRow>> callback) {
        dispatchService.execute(new GetTaskConflictAction(taskId, getParentPageFeature().getPageNumber(), getParentPageFeature()
                .getPageSize()), new AsyncCallback<TaskConflictResult>() {

            @Override
            public void onFailure(Throwable caught) {
                // On failure the record count is set to -1 instead of keeping the previous page's
                // count.
                getParentPageFeature().setRecordCount(-1);
                checked.clear();
                callback.onFailure(caught);
                messageArea.reset();
                busyIndicator.hide();
            }

            @Override
            public void onSuccess(TaskConflictResult result) {
                getParentPageFeature().setRecordCount(result.getTotalCount());
                // The map is emptied before the rows reach the table, so radio buttons from the
                // previous page are dropped before the new rows are rendered and register their
                // own.
                checked.clear();
                callback.onSuccess(result.getRecordRows());
                // The server sets this flag when it limits the rows returned, and the notice
                // reports the row limit it applied.
                if (result.isShowTips()) {
                    messageArea.setInfoMessage(messages.metadataEnhancementMaxRowDisplay(result.getLimitedRow()));
                } else {
                    messageArea.reset();
                }
                busyIndicator.hide();
            }
        });
        // The spinner is shown after the request is issued, and whichever callback runs later
        // hides it again.
        busyIndicator.center();

    }

    public boolean isRecordCountEnabled() {
        return true;
    }

    public boolean isCheckboxEnabled() {
        return false;
    }

    public PageFeature getParentPageFeature() {
        return parentPageFeature;
    }

    public void setParentPageFeature(PageFeature parentPageFeature) {
        this.parentPageFeature = parentPageFeature;
    }

    /**
     * Builds the tooltip as the title (or "NA"), a blank line, then the description label and
     * text. Desc1 is used unless it is null or "NA", in which case desc2 replaces it. An empty
     * result becomes "NA", and anything over 1000 characters is cut: a 1200-character description
     * becomes its first 1000 characters plus "...", 1003 in all.
     */
    public String buildDetailTip(RecordRow programRow) {

        StringBuilder tips = new StringBuilder();
        tips.append(programRow.getTitle() == null ? "NA" : programRow.getTitle());
        tips.append("\n\n");
        tips.append(constants.lblDescription());
        tips.append(": ");
        String description = programRow.getDesc1();

        if (description == null || "NA".equals(description))
            description = programRow.getDesc2();

        if (StringUtils.isEmpty(description))
            description = "NA";
        else if (description.length() > 1000)
            description = description.substring(0, 1000) + "...";

        tips.append(description);

        return tips.toString();

    }

    private void addProgramNameColumn() {
        ColumnBase<String, RecordRow> columnBase = new ColumnBase<String, RecordRow>("programName", constants.programLabel()) {
            @Override
            public View<String> getView(RecordRow record) {
                CustomizableHorizontalView v = new CustomizableHorizontalView();
                LabelWidget label = new LabelWidget();
                v.getContainer().add(label);
                // A row with a null title still gets a cell, but its label stays blank and has no
                // tooltip.
                if (record.getTitle() != null) {
                    label.setText(record.getTitle());
                    label.setTitle(buildDetailTip(record));
                }
                return v;
            }
        };

        columnBase.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(columnBase);
    }

    protected ColumnBase<String, RecordRow> createConflictingColumn(String name, String label, final String propertyName) {

        ColumnBase<String, RecordRow> c = new ColumnBase<String, RecordRow>(name, label) {
            @Override
            public View<String> getView(RecordRow record) {
                // The property must hold a String or null, because it is cast straight to String
                // for the label view.
                Object value = record.getProperty(propertyName);
                return (View<String>) (new LabelStringView((String) value));
            }
        };
        c.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return c;
    }

    private void addCheckboxColumn() {
        columns.add(new ColumnBase<String, RecordRow>("checkbox", "") {
            @Override
            public View<String> getView(RecordRow record) {
                CustomizableHorizontalView v = new CustomizableHorizontalView();
                RadioButtonWidget checkbox = new RadioButtonWidget(record.getProgramId());
                v.getContainer().add(checkbox);
                // The key joins the program id and the record id with an underscore, so program
                // "P1" with record id 7 gives "P1_7". Rendering the same row again replaces the
                // earlier button under that key.
                checked.put(record.getProgramId() + "_" + record.getId(), checkbox);
                return v;
            }
        });
    }

    /**
     * Returns the live map itself, so it holds only the buttons rendered since the last fetch
     * returned.
     */
    public Map<String, RadioButtonWidget> getChecked() {
        return checked;
    }
}

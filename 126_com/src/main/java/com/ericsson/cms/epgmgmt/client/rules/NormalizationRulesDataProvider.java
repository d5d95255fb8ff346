package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideService;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * DataProvider of EPG normalization rule list.
 *
 */
public class NormalizationRulesDataProvider implements DataProvider<Long, UiNormalizationGroup> {


    /**
     * One list serves as both the displayed columns and the sortable columns.
     */
    private final List<Column<?, UiNormalizationGroup>> columns;
    private final ColumnBase<String, UiNormalizationGroup> idColumn, enabledColumn, nameColumn, updateDateColumn;

    /**
     * Used internally to generate strings.
     */
    private EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);

    /**
     * Used to interface with the server
     */
    private IProgramGuideServiceAsync rpcService = (IProgramGuideServiceAsync) GWT.create(IProgramGuideService.class);
    // internal table reference
    private PageFeature parentPageFeature;
    private SortFeatureImpl<Long, UiNormalizationGroup> parentSortFeature;

    private static String ID_COLUMN = "id";
    private static String ENABLED_COLUMN = "enabled";
    private static String NAME_COLUMN = "name";
    private static String UPDATE_DATE_COLUMN = "updateDate";

    private IBusyNotifier busyNotifier;

    /**
     * Interface to notify a busy caller when we start an RPC and don't need it to be busy
     * any longer.
     */
    public interface IBusyNotifier {
        /**
         * Get called when we start an operation that is likely to take time
         */
        void startingToBeBusy();

        /**
         * Get called when we believe the operation that caused a call to
         * {@link #startingToBeBusy} has been completed.
         */
        void doneBeingBusy();
    }

    /**
     * listsPanel is not kept.
     */
    public NormalizationRulesDataProvider(NormalizationRulesTabPanel listsPanel) {
        columns = new ArrayList<Column<?, UiNormalizationGroup>>();

        // Key shown as text, right aligned by the numeric cell style.
        idColumn = new ColumnBase<String, UiNormalizationGroup>(ID_COLUMN, constants.ruleIdColumn()) {
            @Override
            public View<String> getView(UiNormalizationGroup record) {
                LabelStringView lb = new LabelStringView(String.valueOf(record.getKey()));
                return lb;
            }
        };
        idColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
        columns.add(idColumn);

        // Shows Yes only for a group whose enabled flag is true; false or null shows No.
        enabledColumn = new ColumnBase<String, UiNormalizationGroup>(ENABLED_COLUMN, constants.ruleEnabledColumn()) {
            @Override
            public View<String> getView(UiNormalizationGroup object) {
            	LabelStringView lb;
            	if(Boolean.TRUE.equals(object.getEnabled())){
            		lb = new LabelStringView("Yes");
            		return lb;
            	}else{
            		lb = new LabelStringView("No");
            		return lb;
            	}
            }
        };
        enabledColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(enabledColumn);
        
        // String.valueOf writes "null" for a missing name instead of failing.
        nameColumn = new ColumnBase<String, UiNormalizationGroup>(NAME_COLUMN, constants.ruleNameColumn()) {
            @Override
            public View<String> getView(UiNormalizationGroup record) {
                return new LabelStringView(String.valueOf(record.getName()));
            }
        };
        nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(nameColumn);

        // A new formatter is built per cell from the localized pattern; a null update date is
        // passed straight to format.
        updateDateColumn = new ColumnBase<String, UiNormalizationGroup>(
                UPDATE_DATE_COLUMN, constants.ruleUpdateDateColumn()) {
            @Override
            public View<String> getView(final UiNormalizationGroup record) {
                DateTimeFormat dateFormatter = DateTimeFormat.getFormat(constants.dateFormat());
                LabelStringView lb = new LabelStringView(dateFormatter.format(record.getUpdateDate()));
                return lb;
            }
        };
        updateDateColumn.setCellStyle("nwt-TableColumnPanel-dataCell-date");
        columns.add(updateDateColumn);
    }
   
    /**
     * Rows are sorted by name by default.
     */
    public ColumnBase<String, UiNormalizationGroup> getDefaultSortColumn() {
        return nameColumn;
    }

    @Override
    public List<Column<?, UiNormalizationGroup>> getSortColumns() {
        return columns;
    }

    @Override
    public List<Column<?, UiNormalizationGroup>> getColumns() {
        return columns;
    }

    /**
     * Starts the busy state, but nothing here calls the callback or notifyBusyFinish, so the
     * caller stays busy.
     */
    @Override
    public void getRecord(Long key, AsyncCallback<UiNormalizationGroup> callback) {
        notifyBusyStart();
    }

    @Override
    public void getRecords(AsyncCallback<List<UiNormalizationGroup>> callback) {
    }


    /**
     * No setup is needed; reports success at once.
     */
    @Override
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    
    @Override
    public boolean isCheckboxEnabled() {
        return true;
    }

    @Override
    public boolean isRecordCountEnabled() {
        return true;
    }

    /**
     * @return the parent page feature for the table using this provider
     */
    public PageFeature getParentPageFeature() {
        return parentPageFeature;
    }

    /**
     * @param parentPageFeature the parent page feature for the table using this
     * provider
     */
    public void setParentPageFeature(PageFeature parentPageFeature) {
        this.parentPageFeature = parentPageFeature;
    }

    /**
     * @return the parent sort feature for the table using this provider
     */
    public SortFeatureImpl<Long, UiNormalizationGroup> getParentSortFeature() {
        return parentSortFeature;
    }

    /**
     * @param parentSortFeature the parent sort feature for the table using this
     * provider
     */
    public void setParentSortFeature(SortFeatureImpl<Long, UiNormalizationGroup> parentSortFeature) {
        this.parentSortFeature = parentSortFeature;
    }

    /**
     * Inject something to get notified when the caller should be busy
     * @param busyNotifier A container to notify when we are busy to have
     * the caller stop being busy.
     */
    public void setBusyNotifier(IBusyNotifier busyNotifier) {
        this.busyNotifier = busyNotifier;
    }

    /**
     * Notify that we are starting to do something that will have us do something expensive
     */
    private void notifyBusyStart()
    {
        // The notifier is optional; without one busy signalling is skipped.
        if (busyNotifier != null) {
            busyNotifier.startingToBeBusy();
        }
    }

    /**
     * Notify a container that we are done doing something that will have us
     * be busy for a little while
     */
    private void notifyBusyFinish()
    {
        if (busyNotifier != null) {
            busyNotifier.doneBeingBusy();
        }
    }
}

/*
 * Base class for detail views of a configurable-field record. It keeps the record and the table's
 * detail-view callback, and it exposes mainContainer as the view's widget. Subclasses build their
 * content inside mainContainer, because getWidget returns that container and nothing else.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public abstract class ConfigurableFieldDetailView extends Composite implements DetailView<Long, UiKeyNameRecord> {

    /**
     * Style name that subclasses can use for a save-and-cancel button row.
     */
    protected static final String BUTTON_ROW_STYLE_NAME = "contract-save-cancel-button-row";

    protected UiKeyNameRecord record;

    protected DetailViewCallback<Long, UiKeyNameRecord> callback;

    protected VerticalContainer mainContainer;

    /**
     * Text constants created through GWT deferred binding for subclasses to use.
     */
    protected ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);

    public ConfigurableFieldDetailView(UiKeyNameRecord record, DetailViewCallback<Long, UiKeyNameRecord> callback) {
        this.record = record;
        this.callback = callback;
        // The container starts empty, and the record and callback are kept as given, so a null
        // record makes getRecord return null.
        mainContainer = new VerticalContainer();
    }

    @Override
    public void commit() {
        // not implemented
    }

    @Override
    public UiKeyNameRecord getRecord() {
        return record;
    }

    @Override
    public void revert() {
        // not implemented
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public Widget getWidget() {
        return mainContainer;
    }

    @Override
    public void release() {
        // not implemented
    }

    @Override
    public void saveFailed(Throwable throwable) {
        // not implemented
    }

    @Override
    protected void onUnload() {
        super.onUnload();
    }

}

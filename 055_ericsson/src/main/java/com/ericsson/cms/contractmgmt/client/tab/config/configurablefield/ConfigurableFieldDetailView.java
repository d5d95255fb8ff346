/*
 * Gives detail views for UiKeyNameRecord rows of the configurable field table a common base: it
 * holds the record and the table callback passed at construction, plus an empty vertical
 * container. Subclasses fill that container, and the table displays it through getWidget. The
 * hooks commit, revert, release and saveFailed have empty bodies here, so subclasses override the
 * ones they need.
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

/**
 * Sub-class this class to implement a new create/view/edit widget.
 */
public abstract class ConfigurableFieldDetailView extends Composite implements DetailView<Long, UiKeyNameRecord>
{
    /**
     * getRecord returns this same reference, so changes a subclass makes to it are what the table
     * gets back.
     */
    protected UiKeyNameRecord record;
    /**
     * Kept for subclasses to report to the table; nothing in this class calls it.
     */
    protected DetailViewCallback<Long, UiKeyNameRecord> callback;
    protected VerticalContainer mainContainer;
    protected ContractComponentConstants constants = (ContractComponentConstants) GWT
            .create(ContractComponentConstants.class);

    public ConfigurableFieldDetailView(UiKeyNameRecord record, DetailViewCallback<Long, UiKeyNameRecord> callback)
    {
        this.record = record;
        this.callback = callback;
        // Starts empty; it is the only widget getWidget returns.
        mainContainer = new VerticalContainer();
    }

    @Override
    public void commit()
    {
        //whatever message to display when successful save displayed
    }

    @Override
    public UiKeyNameRecord getRecord()
    {
        return record;
    }

    @Override
    public void revert()
    {
        //what to display when view is loaded
    }

    @Override
    public String getStyleName()
    {
        return null;
    }

    @Override
    public Widget getWidget()
    {
        // The table shows this container, so subclass content has to be added to mainContainer to
        // be visible.
        return mainContainer;
    }

    @Override
    public void release()
    {
        //what to call on release
    }

    @Override
    public void saveFailed(Throwable throwable)
    {
        //what to display on failed save
    }

    @Override
    protected void onUnload()
    {
        super.onUnload();
    }

}

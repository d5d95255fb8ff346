package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * Contract for an endpoint form. populateValues loads an endpoint into the form, setEndPointValues
 * writes form values back, and validate returns messages.
 */
public interface IEndPointWidget {
    /**
     * get form value and set to endpoint entity
     *
     */
    void setEndPointValues();

    /**
     * generate detail tab of file location
     *
     * @return file location tab
     */
    Widget createDetailTab();

    /**
     * populate file location data from endpoint
     *
     * @param endpoint
     */
    void populateValues(final UIEndPoint endpoint);

    /**
     * Validation for create task
     *
     * @return validation messages
     */
    List<String> validate();

    void clearVaildationError();
    void refreshExportToFolder(boolean isWorking);

}

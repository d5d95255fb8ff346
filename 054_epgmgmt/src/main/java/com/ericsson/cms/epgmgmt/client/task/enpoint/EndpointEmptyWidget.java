/*
 * Endpoint widget with no fields, used for names that match no known endpoint. It shows an empty
 * tab container and ignores loading, populating, error clearing and export-to-folder changes.
 */
package com.ericsson.cms.epgmgmt.client.task.enpoint;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.task.IEndPointWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

import java.util.ArrayList;
import java.util.List;

public class EndpointEmptyWidget implements IEndPointWidget
{
    public void setEndPointValues() {}

    public Widget createDetailTab()
    {
        return new TabContainer();
    }
    
    public void populateValues(final UIEndPoint uiEndPoint){}

    public List<String> validate() {
        // A new empty list on each call, so this endpoint always passes validation.
        return new ArrayList<String>();
    }
    
    public void clearVaildationError()
    {
       
    }

    public void refreshExportToFolder(final boolean isExportToFolder){}
}

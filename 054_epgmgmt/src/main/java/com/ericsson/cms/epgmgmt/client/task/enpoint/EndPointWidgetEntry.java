/*
 * Shows one endpoint as a horizontal row: an arrow image followed by a detail panel from a
 * per-protocol widget chosen by the endpoint name. populateValues, validate, clearVaildationError
 * and refreshExportToFolder all delegate to that widget, so setData or setEndpointWidget has to
 * supply one before they are called. The export-to-folder flag is held here and pushed to the
 * current widget.
 */
package com.ericsson.cms.epgmgmt.client.task.enpoint;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.task.IEndPointWidget;
import com.google.common.base.Strings;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.List;

public class EndPointWidgetEntry extends Composite
{

    private final HorizontalContainer mainPanel;

    /**
     * Stays FILE until setData replaces it.
     */
    private String selectedEndPointName = UIEndPointEnum.FILE.name();

    private IEndPointWidget endpointWidget;

    /**
     * Kept so refreshExportToFolder can reapply it to whichever widget is current, for example
     * after setData builds a new one.
     */
    private boolean isExportToFolder = false;

    /***
     * 
     * Define a composite widget that is used to display endpoint in panel
     */
    public EndPointWidgetEntry()
    {
        mainPanel = new HorizontalContainer();
        mainPanel.setSpacing(10);
        initWidget(mainPanel);

    }

    public void setData(final String endPointName, final UIEndPoint uiEndPoint,final boolean isUpdate,final EndpointCategory type)
    {
        // Clearing first stops repeated calls from stacking images and detail tabs in the row.
        clear();
        this.selectedEndPointName = Strings.nullToEmpty(endPointName);
        mainPanel.add(createImage());
        
        // SFTP and FTP share one widget class, which is also given the name. Any other constant
        // gets an empty widget with no fields.
        switch(UIEndPointEnum.getEnumConstant(selectedEndPointName))
        {
            case SFTP:
            case FTP:
                this.endpointWidget= new EndpointFtpWidget(uiEndPoint,selectedEndPointName,type,isUpdate);
                break;
            case FILE:
                this.endpointWidget= new EndpointFileWidget(uiEndPoint,type);
                break;
            case APIRECEIVER:
                this. endpointWidget = new EndpointHttpWidget(uiEndPoint);
                break;
            default:
                this. endpointWidget = new EndpointEmptyWidget();
                break;
            
        }
        // Values are loaded into the new widget before its detail tab is built and placed after
        // the image.
        endpointWidget.setEndPointValues();
        mainPanel.add(endpointWidget.createDetailTab());
    }
    
    private ImageWidget createImage() {
        final ImageWidget image = new ImageWidget();
        image.setUrl("cms_epgmgmt_ui/images/move_right_single.svg");
       
        return image;
    }

    public void clear() {
        mainPanel.clear();
    }

    /**
     * Returns a fresh UIEndPoint filled in by the current widget, so the empty widget returns one
     * with nothing set.
     */
    public UIEndPoint populateValues() {
       final UIEndPoint uiEndPoint = new UIEndPoint();
        endpointWidget.populateValues(uiEndPoint);    
        return uiEndPoint;
    }

    public String getSelectedEndPointName() {
        return this.selectedEndPointName;
    }

    /**
     * Copies the widget's messages into a new list, so callers can change the result without
     * touching the widget's own list. An empty list means no errors.
     */
    public List<String> validate() {
        final List<String> validationMessages = new ArrayList<String>();
        validationMessages.addAll(endpointWidget.validate());
        return validationMessages;
    }

    public void clearVaildationError()
    {
        endpointWidget.clearVaildationError();
    }

    public void setExportToFolder(final boolean isExportToFolder) {
        this.isExportToFolder = isExportToFolder;
        refreshExportToFolder();
    }

    public void refreshExportToFolder() {
        endpointWidget.refreshExportToFolder(isExportToFolder);
       
    }

    public IEndPointWidget getEndpointWidget() {
        return endpointWidget;
    }

    /**
     * Swaps the delegate only and leaves the displayed panel and the selected name as they were.
     */
    public void setEndpointWidget(final IEndPointWidget endpointWidget) {
        this.endpointWidget = endpointWidget;
    }

}

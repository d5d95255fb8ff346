/*
 * Base form for editing one endpoint. It shows a type list at index 0 of a horizontal container
 * and, for types that need details, a caption box holding an EndPointWidgetEntry at index 1. A
 * subclass must assign endPointTypeList and then call buildUI, which snapshots the endpoint, draws
 * the widgets and binds the list's change handler. Changes to the list value or the format go
 * through endpointTypeValueChanged. It restores the saved endpoint when format and type match the
 * originals, then hands over to the subclass's applyPluginSpecificAttributes, which usually ends
 * in setEnpointWidgetDisplayAttributes. validate and parseFormToUIEndPointEntity read the result
 * back from the widget entry.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.task.enpoint.EndPointFileGenericTypes;
import com.ericsson.cms.epgmgmt.client.task.enpoint.EndPointWidgetEntry;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;
import java.util.Map;

public abstract class EndpointForm extends Composite {
    protected final BusyIndicator busyIndicator = new BusyIndicator();
    protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    protected static final String NO_LEGEND_CAPTION_STYLE = "epg-endpoint-panel";
    protected static final String STYLE_VALUE = "nwt-FormContainer-value";
    protected final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    /**
     * Not created here; the subclass must set it before buildUI, because initEndpointWidget and
     * the handler binding both use it.
     */
    protected TypedListBoxWidget<String> endPointTypeList;
    protected final HorizontalContainer mainContainer = new HorizontalContainer();
    protected final EndPointWidgetEntry endPointWidget = new EndPointWidgetEntry();
    protected CaptionContainer endPointDetails;
    /**
     * Snapshot built with new UIEndPoint(...) in buildUI or loadModel. It is the source for
     * restoring the saved values and for keeping the endpoint id.
     */
    protected UIEndPoint originUiEndPoint;
    protected final EndpointCategory type;
    protected UIEndPoint endPoint;
    /**
     * Format name at load time. Restoring happens only while selectedFormatName still equals it.
     */
    protected String originalFormatName;
    /**
     * Current format. formatChanged updates it, and the list's change handler reads it at event
     * time.
     */
    protected String selectedFormatName;

    /**
     * Neither constructor builds any widgets; that waits for the subclass's buildUI call.
     */
    public EndpointForm(UITask model, EndpointCategory type) {
        this.type = type;

        endPoint = model.getEndpoint();
        originalFormatName = model.getFormatName();
        selectedFormatName = model.getFormatName();
    }

    public EndpointForm(UIEndPoint model, String epgFormanName, EndpointCategory type) {
        this.type = type;

        endPoint = model;
        originalFormatName = epgFormanName;
        selectedFormatName = epgFormanName;
    }

    /**
     * Hook that copies plugin attributes onto the endpoint. The base class calls it only with a
     * non-empty map.
     */
    protected abstract void setPluginSpecificAttributesToEndpoint(Map<String, Object> pluginAttributes,
            UIEndPoint endpoint);

    protected void buildUI() {
        if (endPoint != null) {
            originUiEndPoint = cloneUiEndpoint(endPoint);
        }
        // With no endpoint, no widgets are inserted yet; the type list joins the container on the
        // first later initEndpointWidget call.
        if (originUiEndPoint != null) {
            initEndpointWidget(originUiEndPoint.getEndpointType());
        }
        bindEndPointTypeEventHandler();
        mainContainer.removeStyleName(STYLE_VALUE);
        initWidget(mainContainer);
    }

    /**
     * Draws or redraws the type list and detail box for a type. A null or empty type falls back to
     * "file", the lowercased FILE name, so "" shows the file details.
     */
    protected void initEndpointWidget(String endPointType) {
        mainContainer.setSpacing(0);

        String selectedEndPointType = (StringUtils.isEmpty(endPointType)) ? UIEndPointEnum.FILE.name().toLowerCase()
                : endPointType;
        initEndpointTypeList(selectedEndPointType);

        // getWidgetIndex returns a negative value when the list is absent, so the list is inserted
        // only once and always at the front.
        if (mainContainer.getWidgetIndex(endPointTypeList) < 0) {
            mainContainer.insert(endPointTypeList, 0);
        }
        // Created lazily and then reused on every redraw.
        if (endPointDetails == null) {
            endPointDetails = new CaptionContainer();
        }
        boolean endpointDetailsRequired = UIEndPointEnum.isEndpointDetailsRequired(selectedEndPointType);
        endPointDetails.setVisible(endpointDetailsRequired);
        // Types that need no details only hide the box; types that need details refill it and
        // place it right after the list.
        if (endpointDetailsRequired) {
            endPointDetails.clear();
            endPointDetails.add(endPointWidget);
            endPointDetails.addStyleName(NO_LEGEND_CAPTION_STYLE);
            mainContainer.insert(endPointDetails, 1);
        }
        // The widget receives the item the list actually selected, together with the current
        // endPoint and category.
        endPointWidget.setData(endPointTypeList.getSelectedItem(), endPoint, true, type);
    }

    private void initEndpointTypeList(String selectedEndPointType) {
        // The tip hook runs first, then help is hidden, so a subclass that wants visible help must
        // show it later.
        initEndpointTypeListTip(selectedEndPointType);
        endPointTypeList.setHelpInfoVisible(false);
        endPointTypeList.setWidth("120px");
        endPointTypeList.setSelectedItem(selectedEndPointType);
    }

    protected void setTipForEndpoitTypeList(String tip, boolean visible) {
        endPointTypeList.setHelpInfo(tip);
        endPointTypeList.setHelpInfoVisible(visible);
    }

    /**
     * A null endpoint keeps the previous snapshot, and the stored type is lowercased to match list
     * values. The format change then runs through the normal change path.
     */
    public void loadModel(UIEndPoint endPoint, String formatName) {
        if (endPoint != null) {
            originUiEndPoint = cloneUiEndpoint(endPoint);
        }
        this.endPoint = endPoint;
        originalFormatName = formatName;
        selectedFormatName = formatName;
        endPointTypeList.setSelectedItem(Strings.nullToEmpty(originUiEndPoint.getEndpointType()).toLowerCase());
        endpointTypeValueChanged(formatName);
    }

    public List<String> validate() {
        return endPointWidget.validate();
    }

    public UIEndPoint parseFormToUIEndPointEntity() {
        UIEndPoint up = endPointWidget.populateValues();
        // The type always comes from the list and overwrites whatever the widget filled in.
        up.setEndpointType(endPointTypeList.getValue());
        return up;
    }

    public void clearValidationError() {
        endPointWidget.clearVaildationError();
    }

    protected void endpointTypeValueChanged(String formatName) {
        // Restoring runs before the subclass step, which may then replace the shown endpoint
        // again.
        refillIfValueUnchanged(formatName);
        applyPluginSpecificAttributes(formatName, endPointTypeList.getSelectedIndex());
    }

    protected abstract void applyPluginSpecificAttributes(String newFormatName, int selectedIndex);

    /**
     * Example: original format "A" with stored type "FTP", while the list shows "ftp" and the
     * format is still "A". The saved endpoint is shown and the details made visible. Objects.equal
     * treats two null format names as equal.
     */
    protected void refillIfValueUnchanged(String formatName) {
        String endPointType = endPointTypeList.getSelectedItem();
        if (Objects.equal(formatName, originalFormatName)
                && Objects.equal(endPointType, originUiEndPoint.getEndpointType().toLowerCase())) {
            endPointWidget.setData(endPointType, originUiEndPoint, true, type);
            endPointDetails.setVisible(true);
        }
    }

    private void bindEndPointTypeEventHandler() {
        endPointTypeList.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                // Uses the field, so a format set earlier by formatChanged applies to later list
                // changes.
                endpointTypeValueChanged(selectedFormatName);
            }
        });
    }

    /**
     * selectedFormatName is updated first, so the plugin-attribute step and later list changes see
     * the new format.
     */
    public void formatChanged(String newFormatName) {
        selectedFormatName = newFormatName;
        endpointTypeValueChanged(newFormatName);
    }

    /**
     * With the original format and endpoint type the saved endpoint is shown again (as
     * refillIfValueUnchanged did), not a blank one with the plugin's defaults.
     */
    protected void setEnpointWidgetDisplayAttributes(String endPointType, Map<String, Object> pluginAttributes) {
        if (originUiEndPoint != null && Objects.equal(selectedFormatName, originalFormatName)
                && Objects.equal(endPointType, Strings.nullToEmpty(originUiEndPoint.getEndpointType()).toLowerCase())) {
            // The widget gets a fresh UIEndPoint built from the snapshot, not the snapshot object
            // itself, so the next restore starts from the same saved values.
            endPoint = cloneUiEndpoint(originUiEndPoint);
            initEndpointWidget(endPointType);
            endPointWidget.refreshExportToFolder();
            return;
        }
        setEnpointWidgetDisplayAttributes(new UIEndPoint(), endPointType, pluginAttributes);
    }

    /**
     * Replaces the edited endpoint with newUIEndpoint, sets its type and fills it from the plugin
     * map. It keeps the id of the saved endpoint, if one exists, then redraws.
     */
    protected void setEnpointWidgetDisplayAttributes(UIEndPoint newUIEndpoint, String endPointType,
            Map<String, Object> pluginAttributes) {
        endPoint = newUIEndpoint;
        endPoint.setEndpointType(endPointType);
        if (CollectionUtils.isNotEmpty(pluginAttributes)) {
            setPluginSpecificAttributesToEndpoint(pluginAttributes, endPoint);
        }
        if (originUiEndPoint != null) {
            endPoint.setId(originUiEndPoint.getId());
        }
        // Binary mode is set before the redraw so that the widget shows it.
        setDefaultEndPointBinaryMode(endPointType, endPoint);
        initEndpointWidget(endPointType);
        endPointWidget.refreshExportToFolder();
    }

    protected void initEndpointTypeListTip(String endPointType) {
        endPointTypeList.setHelpInfo(endPointType);
    }

    /**
     * Acts only on the FTP types accepted by isFtpType. BINARY and UNKNOWN file types give binary
     * true, ASCII gives false, and other list types leave the flag as it is.
     */
    protected void setDefaultEndPointBinaryMode(final String retrievalType, UIEndPoint endpoint) {
        boolean isRetrievalTypeFTPOrSFTP = UIEndPointEnum.isFtpType(retrievalType);
        if (isRetrievalTypeFTPOrSFTP) {
            switch (EndPointFileGenericTypes.getFileGenericType(endpoint.getFileName())) {
            case BINARY:
                endpoint.setBinary(true);
                break;
            case ASCII:
                endpoint.setBinary(false);
                break;
            case UNKNOWN:
                endpoint.setBinary(true);
                break;
            default:
                break;
            }
        }
    }

    private UIEndPoint cloneUiEndpoint(UIEndPoint uep) {
        UIEndPoint newUep = new UIEndPoint(uep);
        return newUep;
    }

    // CHECKSTYLE:OFF
    public EndPointWidgetEntry getEndPointWidget() {
        return endPointWidget;
    }

    /**
     * Added handlers run alongside the one bound in buildUI.
     */
    public void addEndpointTypeValueChangeHandler(ValueChangeHandler<String> valueChangeHandler) {
        endPointTypeList.addValueChangeHandler(valueChangeHandler);
    }

    public TypedListBoxWidget<String> getEndPointTypeList() {
        return endPointTypeList;
    }

    /**
     * Must be called before buildUI; later swaps lose the bound change handler.
     */
    public void setEndPointTypeList(TypedListBoxWidget<String> endPointTypeList) {
        this.endPointTypeList = endPointTypeList;
    }
    // CHECKSTYLE:ON

}

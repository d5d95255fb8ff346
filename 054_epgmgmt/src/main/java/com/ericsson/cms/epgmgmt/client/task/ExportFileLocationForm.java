/*
 * Export-location form built on EndpointForm, and also a DynamicRow with add and remove buttons.
 * Its type list offers file, FTP and SFTP, plus API receiver when the plugin allows it, or else
 * only a locked "customized" entry for endpoints handled inside the plugin. When the format
 * changes, the plugin attributes are fetched by RPC and kept together with the format name, so a
 * repeat of the same name skips the call. The attributes decide the options, the lock, the
 * export-to-folder flag and a content-type header. Validation is skipped while the endpoint is
 * inside the plugin.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.AttributesUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicRow;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicRowActionButtonBar;
import com.ericsson.cms.epgmgmt.shared.GetPluginAttributesAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExportFileLocationForm extends EndpointForm implements DynamicRow<UIEndPoint> {

    /**
     * Help text shown while the list is locked to the customized entry.
     */
    protected final String insidePluginTip = constants.endpointTypeInsidePluginTip();
    /**
     * True when the endpoint is handled inside the plugin: the list is read-only with one entry,
     * the details are hidden and validation returns no messages.
     */
    protected boolean isInsidePlugin = false;
    private final DynamicRowActionButtonBar actionButtonBar = new DynamicRowActionButtonBar();

    /**
     * Flag from the plugin attributes, applied again to the widget after each redraw.
     */
    private boolean exportToFolder;
    /**
     * Format whose attributes pluginAttributes holds; it is set only when an RPC response arrives.
     */
    private String formatName;

    private Map<String, Object> pluginAttributes;

    public ExportFileLocationForm(UITask model, EndpointCategory type) {
        super(model, type);
        init(model);
    }

    /**
     * Row form: the action bar is attached after the UI is built and starts hidden.
     */
    public ExportFileLocationForm(UITask taskModel, UIEndPoint model, EndpointCategory type) {
        super(model, taskModel.getFormatName(), type);
        init(taskModel);
        addActionBar();
        actionButtonBar.setVisible(false);
        endPointTypeList.addStyleName("epg-endpoint-endpoint_type");
    }

    private void addActionBar() {
        // With the list and details already in the container, the bar is detached before it is
        // attached again.
        if (mainContainer.getWidgetCount() > 1) {
            actionButtonBar.detach(mainContainer);
        }
        actionButtonBar.attach(mainContainer);
    }

    @Override
    public void enableAddButton(ClickHandler handler) {
        actionButtonBar.enableAddAction(handler);
    }

    @Override
    public void disableAddButton() {
        actionButtonBar.disableAddAction();
    }

    @Override
    public void enableRemoveButton(ClickHandler handler) {
        actionButtonBar.enableRemoveAction(handler);
    }

    @Override
    public void disableRemoveButton() {
        actionButtonBar.disableRemoveAction();
    }

    @Override
    public void setErrorStatus(final boolean b) {
        actionButtonBar.setErrorStatus(b);
    }

    @Override
    public void clearValidationError() {
        setErrorStatus(false);
        super.clearValidationError();
    }

    @Override
    public List<String> validate() {
        // The row's error flag is reset on every call, including inside-plugin calls that return
        // an empty list.
        setErrorStatus(false);
        List<String> validateMessage = new ArrayList<String>();

        if (isInsidePlugin) {
            return validateMessage;
        }
        return super.validate();
    }

    @Override
    public boolean isTitle() {
        return false;
    }

    @Override
    protected void applyPluginSpecificAttributes(final String newFormatName, final int selectedIndex) {
        // The list is unlocked first; updateEndpointTypeListBasedOnPlugin locks it again for
        // customized plugins.
        endPointTypeList.setReadOnly(false);
        isInsidePlugin = false;
        if (Strings.isNullOrEmpty(newFormatName)) {
            setEndpointOptionsToFileItems();
            // The list is refilled with three items, so a saved index of 3 or more is reset to 0.
            final int currentSelectedId = (selectedIndex >= endPointTypeList.getItemCount()) ? 0 : selectedIndex;
            // With a null attribute map the base class skips the plugin hook.
            setEnpointWidgetDisplayAttributes(endPointTypeList.getItem(currentSelectedId), null);
        } else {
            // The name match ignores case, so "Xml" reuses the attributes fetched for "XML".
            if (StringUtils.isNotBlank(formatName) && newFormatName.equalsIgnoreCase(formatName)) {
                updateEndpointTypeListBasedOnPlugin(pluginAttributes);
                String cachedEndpointType = endPointTypeList.getItem(selectedIndex);
                // A null item, as when the old index does not fit the refilled list, falls back to
                // the first option.
                if (cachedEndpointType == null) {
                    cachedEndpointType = endPointTypeList.getItem(0);
                }
                setEnpointWidgetDisplayAttributes(cachedEndpointType, pluginAttributes);
                // The stored flag is pushed onto the redrawn widget.
                setExportToFolder(exportToFolder);
            } else {
                // The name is recorded together with the attributes when the response arrives,
                // so the next call with this name takes the cached branch.
                rpc.execute(new GetPluginAttributesAction(newFormatName, false), new UIHandler<MapResult>() {
                    @Override
                    public void onSuccess(MapResult result) {
                        setPluginAttributes(result.getMap());
                        formatName = newFormatName;
                        updateEndpointTypeListBasedOnPlugin(pluginAttributes);
                        String endpointType = endPointTypeList.getItem(selectedIndex);
                        if (endpointType == null) {
                            endpointType = endPointTypeList.getItem(0);
                        }
                        setEnpointWidgetDisplayAttributes(endpointType, pluginAttributes);
                        setExportToFolder(exportToFolder);
                    }
                });
            }
        }
    }

    public void setPluginAttributes(Map<String, Object> attributes) {
        pluginAttributes = attributes;
    }

    /**
     * Applies the given attributes to the current endpoint in place, without fetching anything:
     * binary default, content type, redraw, then export-to-folder taken from the same map.
     */
    public void updateEndpointWigetDisplayFeature(Map<String, Object> attributes) {
        String endpointType = endPointTypeList.getSelectedItem();
        setDefaultEndPointBinaryMode(endpointType, endPoint);
        setPluginSpecificAttributesToEndpoint(attributes, endPoint);
        initEndpointWidget(endpointType);
        setExportToFolder(AttributesUtils.getBoolean(attributes, "IS_EXPORT_TO_FOLDER"));
    }

    @Override
    protected void setPluginSpecificAttributesToEndpoint(Map<String, Object> attributeMap, UIEndPoint uiEndpoint) {
        // The value is cast to String. A blank or missing value leaves the headers unchanged;
        // otherwise it is set as the "content-type" header.
        String contentType = (String) attributeMap.get("EXPORT_CONTENT_TYPE");
        if (StringUtils.isBlank(contentType)) {
            return;
        }

        uiEndpoint.getHttpHeader().put("content-type", contentType);
    }

    protected void updateEndpointTypeListBasedOnPlugin(Map<String, Object> attributeMap) {
        // A customized plugin locks the list and leaves exportToFolder unchanged. Any other plugin
        // gets options chosen by its API receiver flag and an updated folder flag.
        if (AttributesUtils.getBoolean(attributeMap.get(UIEndPointEnum.CUSTOMIZED.name()))) {
            setToInsidePluginEndpoint();
        } else {
            boolean isApiAllowablePlugin = AttributesUtils.getBoolean(attributeMap.get(UIEndPointEnum.APIRECEIVER
                    .name()));
            setEndpointOptions(isApiAllowablePlugin);
            exportToFolder = AttributesUtils.getBoolean(attributeMap, "IS_EXPORT_TO_FOLDER");
        }
    }

    public void setToInsidePluginEndpoint() {
        // Locks the list, shows the inside-plugin tip, hides any detail box and leaves the
        // customized entry as the only option.
        endPointTypeList.setReadOnly(true);
        endPointTypeList.setHelpInfo(insidePluginTip);
        endPointTypeList.setHelpInfoVisible(true);
        isInsidePlugin = true;
        if (endPointDetails != null) {
            endPointDetails.setVisible(false);
        }
        setEndpointOptionsToInsidePluginOnly();
    }

    private void init(UITask model) {
        // isInsidePlugin must be set before the list is built, because the list builder checks it.
        // The list must exist before buildUI.
        isInsidePlugin = model.isNoEndPoint();
        initialReceiverEndpointTypeList(model);
        buildUI();
    }

    private void initialReceiverEndpointTypeList(UITask model) {
        // Assigning the list here meets the base class's need for it before buildUI.
        endPointTypeList = new ExportFileLocationList();
        if (isInsidePlugin) {
            setToInsidePluginEndpoint();
        } else {
            setEndpointOptions(model.isApiCallerFeature());
        }
    }

    @Override
    protected void initEndpointTypeListTip(String endPointType) {
        if (isInsidePlugin) {
            endPointTypeList.setReadOnly(true);
        } else {
            endPointTypeList.setHelpInfoVisible(false);
        }
    }

    private void setEndpointOptionsToInsidePluginOnly() {
        ((ExportFileLocationList) endPointTypeList).addItemInsidePluginOnly();
    }

    private void setEndpointOptionsToAllItems() {
        ((ExportFileLocationList) endPointTypeList).addAllItems();
    }

    private void setEndpointOptionsToFileItems() {
        ((ExportFileLocationList) endPointTypeList).addDefaultItems();
    }

    public void setEndpointOptions(boolean isApiAllowedPlugin) {
        // The previous value is selected again after the refill. Example: "ftp" stays selected in
        // both option sets, while "apireceiver" exists only in the full set.
        String currentItem = endPointTypeList.getSelectedItem();
        if (isApiAllowedPlugin) {
            setEndpointOptionsToAllItems();
        } else {
            setEndpointOptionsToFileItems();
        }
        endPointTypeList.setSelectedItem(currentItem);
    }

    class ExportFileLocationList extends TypedListBoxWidget<String> {
        public ExportFileLocationList() {
            super(new StringConverter());
        }

        /**
         * Each fill method clears the list first, so options are replaced, never appended. The
         * full set has four items: three defaults plus API receiver.
         */
        public void addItemInsidePluginOnly() {
            this.clear();
            // Values are lowercased enum names, matching the lowercased types that the base class
            // compares.
            addItem(constants.locationTypeCustomized(), UIEndPointEnum.CUSTOMIZED.name().toLowerCase());
        }

        public void addAllItems() {
            this.clear();
            addDefaultItems();
            addItem(constants.locationTypeApiReceiver(), UIEndPointEnum.APIRECEIVER.name().toLowerCase());
        }

        public void addDefaultItems() {
            this.clear();
            addItem(constants.locationTypeFile(), UIEndPointEnum.FILE.name().toLowerCase());
            addItem(constants.locationTypeFTP(), UIEndPointEnum.FTP.name().toLowerCase());
            addItem(constants.locationTypeSFTP(), UIEndPointEnum.SFTP.name().toLowerCase());
        }
    }

    @Override
    public UIEndPoint getModel() {
        // Builds a new endpoint from the current widget values on every call.
        return parseFormToUIEndPointEntity();
    }

    // CHECKSTYLE:OFF
    public void setExportToFolder(boolean exportToFolder) {
        // Keeps the flag for later redraws and applies it to the current widget.
        this.exportToFolder = exportToFolder;
        getEndPointWidget().setExportToFolder(exportToFolder);
    }

    // CHECKSTYLE:ON
}

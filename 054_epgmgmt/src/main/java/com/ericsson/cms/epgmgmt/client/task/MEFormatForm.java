/*
 * Offers a drop-down of the enabled ME plugins and keeps the task's "MEPluginName" setting in step
 * with its selection. The list is fetched from the server when the form is built or when
 * loadByModel swaps the model. The reply rebuilds the entries and reselects the plugin whose name
 * was saved. A user change stores the new plugin name in the task and then notifies the registered
 * listeners with that name, while handlers added through addValueChangedHandler receive the raw
 * format id.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.ValueChangedEventHolder;
import com.ericsson.cms.epgmgmt.client.widget.basic.ValueChangedListener;
import com.ericsson.cms.epgmgmt.shared.GetMEAction;
import com.ericsson.cms.epgmgmt.shared.PluginListResult;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MEFormatForm extends Composite implements ErrorState {
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    private UITask model;
    private final JobType type;
    private String formatId;
    private final TypedListBoxWidget<String> mePluginDropdownList = new TypedListBoxWidget<String>();
    private List<UIEpgFormat> localPlugins;
    // listeners notified when the selected plugin in the drop down list changes
    private ValueChangedEventHolder<String> epgformatChangedListener = new ValueChangedEventHolder<String>();

    public MEFormatForm(JobType type, UITask model) {
	this.model = model;
	this.type = type;

	mePluginDropdownList.setWidth("120px");    
	// The change handler is bound before the list is filled, and the list is filled only when the
	// server replies, after initWidget has run.
	bindEventHandler();
	initFormatTypeList();
	initWidget(mePluginDropdownList);
    }

    public void loadByModel(UITask model) {
	this.model = model;
	initFormatTypeList();
    }

    public String getSelectedFormat() {
        return mePluginDropdownList.getValue();
    }

    public TypedListBoxWidget<String> getMEPluginDropdownList() {
        return mePluginDropdownList;
    }

    public String getFormatId() {
	return formatId;
    }

    private void initFormatTypeList() {
	rpc.execute(new GetMEAction(), new UIHandler<PluginListResult>() {
	    @Override
	    public void onSuccess(final PluginListResult result) {
		updateSetting(result);
	    }
	});
    }

    protected void updateSetting(PluginListResult result) {
        // The saved name is read before the list is cleared, so a reload can restore the earlier
        // choice.
        String selectedValue = getEnhancerPluginName();
        mePluginDropdownList.clear();
        // The blank first entry carries a null value, the same value passed to setSelectedItem
        // when nothing matches.
        mePluginDropdownList.addItem("", null);
        String mePluginName = null;
        String meFormatId = null;
        List<UIEpgFormat> plugins = result.getPlugins();
        localPlugins = plugins;
        for (UIEpgFormat epgFormat : plugins) {
            if (!epgFormat.isEnabled()) {
                continue;
            }
            
            // The "ETV-LITE" plugin is never listed; its id is kept in formatId and its name is
            // written to the model's format name instead.
            if("ETV-LITE".equals(epgFormat.getName())) {
                formatId = epgFormat.getId();
                model.setFormatName(epgFormat.getName());
                continue;
            }

            String value = epgFormat.getName();
            mePluginDropdownList.addItem(value, epgFormat.getId());
            if (value.equals(selectedValue)) {
                mePluginName = selectedValue;
                meFormatId = epgFormat.getId();
            }
        }

        // When the saved plugin is disabled or gone, mePluginName stays null and null is written
        // back, so the saved name is cleared. Example: a saved name "A" with plugin "A" disabled
        // selects null and stores a null name.
        mePluginDropdownList.setSelectedItem(meFormatId);
        setTaskSetting("MEPluginName", mePluginName);
    }

    @SuppressWarnings("unused")
    private String getTitle(UIEpgFormat epgFormat, boolean hasEtvExportPlugin) {
        if (epgFormat.getType() == PluginType.RECEIVER && "ETV".equals(epgFormat.getName())) {
            return hasEtvExportPlugin ? constants.epgExternalExport() : constants.epgInternalExport();
        }
        return null;
    }

    private void bindEventHandler() {
        mePluginDropdownList.addValueChangeHandler(new ValueChangeHandler<String>() {
            public void onValueChange(ValueChangeEvent<String> event) {
                // The event value is the format id, not the name, so it is mapped through
                // EpgFormatUtil.getName before being stored and sent.
                String pluginFormatId = event.getValue();
                setTaskSetting("MEPluginName", EpgFormatUtil.getName(pluginFormatId));
                // The setting is stored before the listeners run, so a listener reading the task
                // sees the new name.
                notifyEpgFormateChangedEvent(EpgFormatUtil.getName(pluginFormatId));
            }

        });
    }

    /**
     * Handlers added here get the raw format id and run in addition to the internal handler bound
     * in the constructor.
     */
    public  void addValueChangedHandler(ValueChangeHandler<String> handle){       
        mePluginDropdownList.addValueChangeHandler(handle);
    }
    
    // adds a listener for changes of the selected plugin
    public void addEpgFormatValueChangedListener(ValueChangedListener<String> listener) {
        epgformatChangedListener.add(listener);
    }

    // notifies the plugin change listeners
    private void notifyEpgFormateChangedEvent(String value) {
        epgformatChangedListener.notifyListeners(value);
    }

    @Override
    public void setErrorState() {
	mePluginDropdownList.setErrorState();
    }

    @Override
    public void setErrorState(String tip) {
	mePluginDropdownList.setErrorState(tip);
    }

    @Override
    public void clearErrorState() {
	mePluginDropdownList.clearErrorState();
    }

    /**
     * Replaces the setting under key with a new one that holds only this key and value for the
     * current task. The id of any existing setting under that key is carried over, so the
     * replacement keeps it.
     */
    private void setTaskSetting(String key, Object value) {
	Map<String, Object> valueMap = new HashMap<String, Object>();
	valueMap.put(key, value);
	UITaskSetting setting = new UITaskSetting();
	setting.setSetting(valueMap);
	setting.setKey(key);
	setting.setTaskId(model.getId());
	Map<String, UITaskSetting> taskSettings = model.getTaskSettings();
	if (taskSettings.get(key) != null) {
	    setting.setId(taskSettings.get(key).getId());
	}
	taskSettings.put(key, setting);
    }

    private String getEnhancerPluginName() {
	String enhancerPluginName = null;
	// Returns null when the task has no such setting or the setting holds no name.
	UITaskSetting taskSetting = model.getTaskSettings().get("MEPluginName");
	if (taskSetting != null) {
	    enhancerPluginName = (String) taskSetting.getSetting().get("MEPluginName");
	}
	return enhancerPluginName;
    }
}

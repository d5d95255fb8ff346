/*
 * Wraps a dropdown of EPG format plugins for one job type. The list is loaded asynchronously from
 * the server with a blank first entry followed by only the enabled plugins, and it preselects the
 * plugin whose name matches the model's format name. A selection change updates the model's format
 * name and no-endpoint flag and the cached formatId. For export tasks, the format's plugin
 * settings are fetched so an attached delivery-channel form can be told whether to export to a
 * folder. Error-state calls are delegated to the dropdown.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.AttributesUtils;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.shared.GetPluginSettingAction;
import com.ericsson.cms.epgmgmt.shared.GetPluginsAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.ericsson.cms.epgmgmt.shared.PluginListResult;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;

import java.util.List;
import java.util.Map;

public class TaskEpgformatForm extends Composite implements ErrorState{
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	private UITask model;

	private final JobType type;
	/**
	 * Id of the selected plugin. It is reset on every list reload and stays null if the model's
	 * format name matches no enabled plugin.
	 */
	private String formatId;

	private final TypedListBoxWidget<String> epgFormatDropdownList = new TypedListBoxWidget<String>();	
	
	/**
	 * The plugin list from the latest load, including disabled plugins, used to look up the
	 * no-endpoint mode; it is null until the first load returns.
	 */
	private List<UIEpgFormat> localPlugins;
	
	private MultipleEndpoitsForm deliverChannelForm;
		
	/**
	 * The change handler is bound before the list is requested, and the list arrives only after
	 * the constructor returns.
	 */
	public TaskEpgformatForm(final JobType type, final UITask model) {
		this.model = model;
		this.type = type;
		epgFormatDropdownList.setWidth("120px");
		bindEventHandler();
		initFormatTypeList();
		initWidget(epgFormatDropdownList);
	}
	
	/**
	 * Fetches the full plugin list again rather than reselecting within the current one.
	 */
	public void loadByModel(final UITask model) {
		this.model = model;

		initFormatTypeList();
	}
	
	public String getSelectedFormat() {
		return epgFormatDropdownList.getValue();
	}
	
	public TypedListBoxWidget<String> getFormatTypeList() {
		return epgFormatDropdownList;
	}
	
	public String getFormatId() {
		return formatId;
	}
	
	private void initFormatTypeList() {
		rpc.execute(new GetPluginsAction(type), new UIHandler<PluginListResult>() {
			@Override
			public void onSuccess(final PluginListResult result) {
				updateSetting(result);
			}
		});
	}
	
	protected void updateSetting(PluginListResult result) {
		// Read before anything else, because the model's format name is overwritten at the end of
		// this method.
		final String selectedValue = model.getFormatName();
		epgFormatDropdownList.clear();
		// The blank entry maps to null, so getSelectedFormat returns null when it is chosen.
		epgFormatDropdownList.addItem("", null);
		String formatName = null;
		formatId = null;
		final List<UIEpgFormat> plugins = result.getPlugins();
		localPlugins = plugins;
		
		for (final UIEpgFormat epgFormat : plugins) {
			if (!epgFormat.isEnabled()) {
				continue;
			}
			String value = epgFormat.getName();
			// The tooltip comes from getTitle, using a flag computed from the whole plugin list.
			epgFormatDropdownList.addItem(value, epgFormat.getId(), getTitle(epgFormat, hasEtvExportPlugin(plugins)));
			
			// The match is exact and case-sensitive. If nothing matches, formatName and formatId
			// stay null and the model's format name is cleared below.
			if (value.equals(selectedValue)) {
				formatName = selectedValue;
				formatId = epgFormat.getId();
				if (type == JobType.EXPORT) {
					setExportTaskSettingAsFormatChanged(formatName);
				}
			}			
		}

		epgFormatDropdownList.setSelectedItem(formatId);

		model.setFormatName(formatName);
	}
	
	private String getTitle(UIEpgFormat epgFormat,boolean hasEtvExportPlugin) {
		// Only a RECEIVER plugin named ETV gets a tooltip; every other plugin returns null.
		if(epgFormat.getType() == PluginType.RECEIVER && "ETV".equals(epgFormat.getName())){
			return hasEtvExportPlugin ? constants.epgExternalExport() : constants.epgInternalExport();
		}
		return null;
	}
	
	private boolean hasEtvExportPlugin(final List<UIEpgFormat> plugins) {
		for(final UIEpgFormat p :  plugins){
			if("ETV".equals(p.getName()) && p.isEnabled() && p.getType() == PluginType.RECEIVER){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Also called by TaskBasicSettingForm whenever a non-ingest task changes format; the outcome
	 * arrives asynchronously.
	 */
	public void setExportTaskSettingAsFormatChanged(final String formatName) {
		rpc.execute(new GetPluginSettingAction(formatName), new UIHandler<MapResult>(){

			@Override
			public void onSuccess(final MapResult result) {
				processExportTaskSettingAsFormatChange(result);
			}			
		});
	}

	private void processExportTaskSettingAsFormatChange(final MapResult result) {
		// A missing result or map leaves the delivery form untouched.
		if (result == null || result.getMap() ==null ) {
			return;
		}
		final Map<String, Object> settingMap = result.getMap();
		final boolean  exportToFolder=AttributesUtils.getBoolean(settingMap.get("IS_EXPORT_TO_FOLDER"));
		// With no delivery form attached, the fetched flag is discarded.
		if(deliverChannelForm != null){
			deliverChannelForm.setExportToFolder(exportToFolder);
		}
		
	}

	private void bindEventHandler() {
		epgFormatDropdownList.addValueChangeHandler(new ValueChangeHandler<String>(){

			@Override
			public void onValueChange(final ValueChangeEvent<String> event) {
					final String pluginFormatId = event.getValue();
					model.setFormatName(EpgFormatUtil.getName(pluginFormatId));
					formatId = pluginFormatId;
					updateNoEndPointMode(pluginFormatId);
			}
		});
	}


	/**
	 * This is a linear search by id. For the blank entry's null id nothing matches, so the model's
	 * no-endpoint flag keeps its previous value.
	 */
	private void updateNoEndPointMode(final String pluginFormatId) {
		for(UIEpgFormat epgFormat:localPlugins){
			if(epgFormat.getId().equals(pluginFormatId)){
				model.setNoEndPoint(epgFormat.isNoEndpointMode());
			}
		}
	}
	
	public void addValueChangedHandler(final ValueChangeHandler<String> handler) {
		epgFormatDropdownList.addValueChangeHandler(handler);
	}

	public void setDeliverChannelForm(final MultipleEndpoitsForm deliverChannelForm) {
		this.deliverChannelForm = deliverChannelForm;		
	}

	@Override
	public void setErrorState() {
		epgFormatDropdownList.setErrorState();
	}

	@Override
	public void setErrorState(String tip) {
		epgFormatDropdownList.setErrorState(tip);
	}

	@Override
	public void clearErrorState() {
		epgFormatDropdownList.clearErrorState();
	}
}

/*
 * Edits the "PublishFilters" setting of an export task. Lists stored under keys such as
 * "Headend-Include" prefill head-end, station, schedule-window and selective-hour widgets laid out
 * in a two-column form, and getFilterValues gathers their current state back into a new map.
 * Head-end changes are forwarded to the station selector through a listener. The provider id
 * parsed from the stored provider entry decides what both selectors load, and setProviderId
 * reloads them later. The UUID given to setProviderUUID becomes the saved provider value and must
 * be non-blank for validate to pass.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.filter.HeadEndSelector;
import com.ericsson.cms.epgmgmt.client.widget.filter.SelectionChangedListener;
import com.ericsson.cms.epgmgmt.client.widget.filter.StationSelector;
import com.google.common.base.Preconditions;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExportSettingPanel extends Composite {
    /**
     * Supplies the localized labels and the validation error text.
     */
    private final EPGComponentMessagesWrapper constantMsg = new EPGComponentMessagesWrapper();

    private String filterTitle = "";

    /**
     * Stays null until the head-end and station selectors are built; getProviderId reports null as
     * -1.
     */
    private Long providerId;

    private UITask uitask;

    /**
     * Null when the task has no settings map or no "PublishFilters" entry; populateModel creates
     * and registers it in that case.
     */
    private UITaskSetting taskSetting;

    private MultiColumnForm formContainer;

    private StationSelector stationSelector;

    private HeadEndSelector headEndSelector;

    private ExportingTimeFilterWidget scheduleWindowFilter;

    private SelectiveHoursPanel seletiveHoursPanel;
    
    /**
     * Set from outside; it becomes the only "Provider-Include" value on save, and validate reports
     * an error while it is blank.
     */
    private String provideUUID;
    
    public ExportSettingPanel(UITask task) {
        // Meant to run once per panel, because buildFormContainer calls initWidget, which a GWT
        // Composite accepts only once.
        buildData(task);
    }

    /**
     * init model data
     * 
     * @param task
     */
    public void buildData(UITask task) {
        this.uitask = task;
        if (task.getTaskSettings() != null) {
            // Only the "PublishFilters" entry is read; if it is missing, every widget below starts
            // with its defaults.
            this.taskSetting = task.getTaskSettings().get("PublishFilters");
        }
        // The form must exist before buildMainUI adds fields to it.
        buildFormContainer();
        buildMainUI();
    }

    /**
     * build the main UI
     */
    private void buildMainUI() {
        // Rows appear in the order they are added: head-end, station, then the time rows.
        formContainer.clear();
        buildHeadendStationSelector();
        buildTimePeriodSelector();
    }

    /**
     * build the form container UI
     */
    private void buildFormContainer() {
        // Two label/value columns; column 0 gets fixed label and value widths, and column 1 gets
        // only a label width.
        formContainer = new MultiColumnForm(2);
        formContainer.setLabelWidth(0, "140px");
        formContainer.setValueWidth(0, "180px");
        formContainer.setLabelWidth(1, "110px");
        initWidget(formContainer);
    }

    /**
     * build the time period selector
     */
    private void buildTimePeriodSelector() {
        // A blank label and blank value used as a separating row above the time filters.
        formContainer
                .addField(new LabelWidget(" "),
                        WidgetUtils.createLabel(" ", "100%"), false,
                        2);
        formContainer.addField(new LabelWidget(constantMsg.publisherFilterTimeName()), createScheduleWindowFilter(),
                true, 2);
        formContainer.addField(new LabelWidget(" "), buildSelectiveHourPanel(), false,
                2);
    }

    /**
     * create the schedule window filter
     * 
     * @return
     */
    private Widget createScheduleWindowFilter() {
        scheduleWindowFilter = new ExportingTimeFilterWidget();
        // The widget receives the whole setting map and picks out its own keys; with no stored
        // setting it builds an empty UI.
        if (this.taskSetting != null) {
            scheduleWindowFilter.setModel(this.taskSetting.getSetting());
        } else {
            scheduleWindowFilter.buildUI();
        }
        return scheduleWindowFilter;
    }

    /**
     * build the headend and station filter
     */
    private void buildHeadendStationSelector() {
        // For each filter kind, the Include or Exclude key is chosen first and then its list is
        // read. For example, a stored "Station-Exclude" of ["a"] yields {"Station-Exclude":
        // ["a"]}, and a kind with nothing stored yields null.
        Map<String, List<String>> selectedHeadends = this.getSelectedDataMap("Headend",
                getFilterTypeKeyFromModel("Headend"));
        Map<String, List<String>> selectedStations = this.getSelectedDataMap("Station",
                getFilterTypeKeyFromModel("Station"));
        // If only "Provider-Exclude" is stored, the map is keyed "Provider-Exclude", and
        // getProviderId, which looks up "Provider-Include", returns -1.
        Map<String, List<String>> selectedProvider = this.getSelectedDataMap("Provider",
                getFilterTypeKeyFromModel("Provider"));

        //when get the selected headends, the provider must be the same.
        providerId = getProviderId(selectedProvider);

        headEndSelector = new HeadEndSelector();
        // The stored head-ends may be null, in which case the selector starts with nothing
        // selected.
        headEndSelector.buildData(providerId, selectedHeadends);
        headEndSelector.addSelectionChangedListener(new SelectionChangedListener() {

            @Override
            public void onChanged(List<String> changedSet) {
                // The field is read when the event fires, so it refers to the station selector
                // created just below.
                stationSelector.buildDataWithHeadEnd(changedSet);
            }
        });

        HTML headendLabel = new HTML(constantMsg.publisherFilterByHeadendName());
        formContainer.addField(headendLabel, headEndSelector, false);

        stationSelector = new StationSelector();
        // Also receives the stored head-ends, since head-end changes are later passed to it
        // through the listener above.
        stationSelector.buildData(providerId, selectedHeadends, selectedStations);

        HTML stationLabel = new HTML(constantMsg.publisherFilterByStationName());
        formContainer.addField(stationLabel, stationSelector, false);
    }
    
    /**
     * get provider id form the Provider field in PublishFilters settings
     */
    private long getProviderId(Map<String, List<String>> selectedProvider) {
        // The value -1 means no provider. A stored value that is not a number, such as a provider
        // UUID, also gives -1.
        String selectedProviderId = "-1";
        // Only the Include list counts, and only its first element: {"Provider-Include": ["42",
        // "7"]} gives 42.
        String providerKey = "Provider-Include";
        if (selectedProvider != null && CollectionUtils.isNotEmpty(selectedProvider.get(providerKey))) {
            selectedProviderId = selectedProvider.get(providerKey).get(0);
        }
        try {
            return Long.parseLong(selectedProviderId);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    private Widget buildSelectiveHourPanel() {
        seletiveHoursPanel = new SelectiveHoursPanel();

        // The list may be empty, or null when other settings exist but "SelectiveHour-Include"
        // does not.
        seletiveHoursPanel.init(getSelectiveHourFiltersFromModel());
        return seletiveHoursPanel;
    }

    private List<String> getSelectiveHourFiltersFromModel() {
        // With no stored settings at all, the result is an empty list rather than null.
        if (taskSetting == null || CollectionUtils.isEmpty(taskSetting.getSetting())) {
            return Collections.emptyList();
        }
        Map<String, Object> exportValueMap = taskSetting.getSetting();
        Set<String> keys = exportValueMap.keySet();
        List<String> selectiveHourValueList = null;
        String selectiveHourKey = "SelectiveHour-Include";
        if (keys.contains(selectiveHourKey)) {
            // The stored value is cast to List<String> without a check.
            selectiveHourValueList = (List<String>) exportValueMap.get(selectiveHourKey);
        }
        return selectiveHourValueList;
    }

    /**
     * get the each selector values map
     * 
     * @return
     */
    public Map<String, Object> getFilterValues() {
        // Maps are merged in order, so a later map replaces any key an earlier one also set. The
        // provider entry comes first, and "Program-Exclude" is always added.
        Map<String, Object> mapFilterValues = new HashMap<String, Object>();
        mapFilterValues.putAll(getProviderFilterValueMap());
        mapFilterValues.putAll(stationSelector.getFilterValues());
        mapFilterValues.putAll(headEndSelector.getFilterValues());
        mapFilterValues.putAll(scheduleWindowFilter.getFilterValues());
        mapFilterValues.putAll(getDataIntegrityFilterValueMap());
        mapFilterValues.putAll(seletiveHoursPanel.getSeletiveHourFilterValueMap());

        return mapFilterValues;
    }
    
    /**
     * get provider filter value map
     * @return
     */
    private Map<String, List<String>> getProviderFilterValueMap() {
        Map<String, List<String>> mapListValues = new HashMap<String, List<String>>();
        // With a blank UUID the map stays empty, so no provider key is saved; validateProviderId
        // reports this case.
        if (StringUtils.isNotBlank(provideUUID)) {
            List<String> providers = new ArrayList<String>();
            providers.add(provideUUID);
            String key = "Provider-Include";
            mapListValues.put(key, providers);
        }
        return mapListValues;
    }

    /**
     * get the default data integrity filter value map
     * 
     * @return
     */
    private Map<String, List<String>> getDataIntegrityFilterValueMap() {
        Map<String, List<String>> mapListValues = new HashMap<String, List<String>>();

        String programKey = "Program-Exclude";
        // Added on every save, whatever the user chose.
        mapListValues.put(programKey, Arrays.asList("true"));

        return mapListValues;
    }

    /**
     * get the filter title
     * 
     * @return
     */
    public String getFilterTitle() {
        return filterTitle;
    }

    /**
     * Set the filter title
     * 
     * @param filterTitle
     */
    public void setFilterTitle(String filterTitle) {
        this.filterTitle = filterTitle;
    }

    /**
     * validate the publisher filter
     * 
     * @return
     */
    public List<String> validate() {
        // Clears earlier error marks so that only the current problems are highlighted.
        clearErrorState();
        List<String> errors = new ArrayList<String>();
        // Errors are concatenated in order: schedule window, selective hours, provider. An empty
        // list means the panel is valid.
        errors.addAll(scheduleWindowFilter.validate());
        errors.addAll(seletiveHoursPanel.validateSelectiveHour());
        errors.addAll(validateProviderId());
        return errors;
    }

    private List<String> validateProviderId() {
        List<String> errors = new ArrayList<String>();
        if (StringUtils.isBlank(provideUUID)) {
            errors.add(constantMsg.publisherFilterNoValidProviderUUID());
        }
        return errors;
    }
    /**
     * clear error state
     */
    private void clearErrorState() {
        seletiveHoursPanel.clearErrorState();
        scheduleWindowFilter.clearErrorState();

    }

    /**
     * populate the model
     */
    public void populateModel() {
        // When no setting was loaded, the task's settings map must be non-null here so that the
        // new entry can be registered in it.
        if (taskSetting == null) {
            taskSetting = new UITaskSetting();
            this.uitask.getTaskSettings().put("PublishFilters", taskSetting);
        }
        taskSetting.setKey("PublishFilters");
        // The whole setting map is replaced, so stored keys that no widget produces are dropped.
        taskSetting.setSetting(getFilterValues());

    }

    /**
     * get the selected data map from model
     * 
     * @return
     */
    private Map<String, List<String>> getSelectedDataMap(String filterValueKey, String filterTypeKey) {
        // For example, "Headend" and "Include" give "Headend-Include".
        String filterKey = filterValueKey + "-" + filterTypeKey;
        List<String> selectedData = (List<String>) (taskSetting != null && taskSetting.getSetting() != null ? taskSetting
                .getSetting().get(filterKey)
                : null);
        if (CollectionUtils.isEmpty(selectedData)) {
            // Returns null, not an empty map, when nothing is stored under the key.
            return null;
        }
        Map<String, List<String>> selectedDataMap = new HashMap<String, List<String>>();
        selectedDataMap.put(filterValueKey + "-" + filterTypeKey, selectedData);
        return selectedDataMap;
    }

    /**
     * get the filter type to uses it with create list widget from model (Include/Exclude)
     * 
     * @param filterValueKey
     * @return
     */
    private String getFilterTypeKeyFromModel(String filterValueKey) {
        // Defaults to Include. When both keys exist, Include wins.
        String filterTypeKey = "Include";
        if (taskSetting != null && !CollectionUtils.isEmpty(taskSetting.getSetting())) {
            if (taskSetting.getSetting().containsKey(filterValueKey + "-" + "Include")) {
                filterTypeKey = "Include";
            } else if (taskSetting.getSetting().containsKey(
                    filterValueKey + "-" + "Exclude")) {
                filterTypeKey = "Exclude";
            }
            return filterTypeKey;
        }
        return filterTypeKey;
    }

	public Long getProviderId() {
		// Reports -1 until a provider id has been parsed or set.
		return (providerId==null?-1L:providerId);
	}

	/**
	 * Set provider id, it will reload the head end and station filters.
	 * @param providerId
	 */
	public void setProviderId(Long providerId) {
		// A null id is rejected with a NullPointerException.
		Preconditions.checkNotNull(providerId);
		// Any id counts as changed when none was set before.
		boolean idChanged = !providerId.equals(this.providerId);
		// -1 read from a setting that stores the provider UUID is no provider the user left: the
		// first real id is the stored provider, so the stored selection is kept for it.
		boolean keepSelection = Long.valueOf(-1L).equals(this.providerId);
		this.providerId = providerId;
		if (idChanged) {
			if (!keepSelection) {
				// Clears both selections before they are reloaded for a different provider.
				headEndSelector.setSelectedItem(null);
				stationSelector.setSelectedItem(null);
			}
			// Reloads using only the provider id; no stored selection is passed in.
			headEndSelector.buildData(providerId);
			stationSelector.buildData(providerId);
		}
	}
	
	/**
	 * Set provider UUID
	 * @param provideUUID
	 */
	public void setProviderUUID(String provideUUID) {
        this.provideUUID = provideUUID;
    }
}

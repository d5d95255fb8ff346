/*
 * Builds two field selectors for an ME task, one for the program fields to query by and one for
 * the program fields to enhance, and maps them to the task's "MEFieldsConfig" setting. buildData
 * reads the saved selections, lays out the form and fills both selectors. When the task names an
 * enhancer format, that format's plugin properties are fetched first, so the available and default
 * fields arrive asynchronously before the selectors are filled. propertyChangeResetSelector and
 * updateSelector refresh the selectors when the format or its properties change. validate checks
 * that each selector holds one to five fields, and populateModel writes the selections back under
 * the "program" key.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.filter.MEFieldSelector;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.GetPluginPropertiesByNameAction;
import com.ericsson.cms.epgmgmt.shared.PluginPropertyListResult;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MEFieldSetting extends Composite {
    private final static String STANDARD_WIDTH = "160px";
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    private UITask uitask;
    private MultiColumnForm formContainer;
    private MEFieldSelector querySelector;
    private MEFieldSelector enhanceSelector;
    private UITaskSetting taskSetting;

    public MEFieldSetting(UITask task) {
        buildData(task);
    }

    public void buildData(UITask task) {
	this.uitask = task;
	// A task without the setting gets a new empty one; it joins the task's settings only when
	// populateModel runs.
	taskSetting = task.getTaskSettings().get("MEFieldsConfig");
	if (taskSetting == null) {
	    taskSetting = new UITaskSetting();
	    taskSetting.setKey("MEFieldsConfig");
	}
	buildFormContainer();
	buildMainUI();
    }

    private void buildMainUI() {
        formContainer.clear();
	buildHeadendStationSelector();
    }

    private void buildFormContainer() {
	formContainer = new MultiColumnForm(1);
	formContainer.setLabelWidth(0, STANDARD_WIDTH);
	formContainer.setValueWidth(0, "180px");
	formContainer.setLabelWidth(1, STANDARD_WIDTH);
	formContainer.setValueWidth(1, "180px");
	initWidget(formContainer);
    }

    @SuppressWarnings("unchecked")
    private void buildHeadendStationSelector() {
	List<String> programQueryByFields = Collections.emptyList();
	List<String> programEnhancingFields = Collections.emptyList();
	// Both settings hold a map from a category to a field list; only the "program" entry is read,
	// and a missing map or entry leaves an empty list.
	Map<String, List<String>> queryByFields = (Map<String, List<String>>) taskSetting.getSetting().get("QueryByFields");
	Map<String, List<String>> enhancingFields = (Map<String, List<String>>) taskSetting.getSetting().get("EnhancingFields");
	if (queryByFields != null && queryByFields.get("program") != null) {
	    programQueryByFields = queryByFields.get("program");
	}
	if (enhancingFields != null && enhancingFields.get("program") != null) {
	    programEnhancingFields = enhancingFields.get("program");
	}
	querySelector = new MEFieldSelector(0, constants.meQueryByProgramFieldsTip());
	// The cap of five matches the upper bound that validate enforces.
	querySelector.setMaximumSelectionSize(5);
	HTML queryByProgramLabel = new HTML(constants.meQueryByProgramFields());
	queryByProgramLabel.setWidth(STANDARD_WIDTH);

	formContainer.addField(queryByProgramLabel, querySelector, true);

	enhanceSelector = new MEFieldSelector(2, constants.meEnhancingProgramFieldsTip());
	enhanceSelector.setMaximumSelectionSize(5);
	HTML enhancementLabel = new HTML(constants.meEnhancingProgramFields());
	enhancementLabel.setWidth(STANDARD_WIDTH);
	formContainer.addField(enhancementLabel, enhanceSelector, true);

	// The selectors are created and placed before they are filled, since filling may wait for a
	// server reply.
	buildSelector(programQueryByFields, programEnhancingFields);
    }

    private void buildSelector(final List<String> programQueryByFields, final List<String> programEnhancingFields) {
	// Without an enhancer format there are no plugin properties to fetch, so the selectors are
	// filled from the saved lists alone.
	if (null != uitask && uitask.getEnhancerFormatName() !=null) {
	    queryProperties(uitask.getEnhancerFormatName(), programQueryByFields, programEnhancingFields);
	} else {
	    querySelector.buildData(programQueryByFields);
	    enhanceSelector.buildData(programEnhancingFields);
	}
    }

    private void queryProperties(String formatName, final List<String> programQueryByFields,
	    final List<String> programEnhancingFields) {
	rpc.execute(new GetPluginPropertiesByNameAction(uitask.getId(), uitask.getType(), formatName),
		new UIHandler<PluginPropertyListResult>() {
		    @Override
		    public boolean handleFailure(Throwable caught) {
			String errMsg = constants.loadingError() + " | "
				+ constants.reason() + ": "
				+ ((caught != null) ? caught.getLocalizedMessage() : "");
			PopupBuilder.alert(errMsg);
			return false;
		    }

		    @Override
		    public void onSuccess(PluginPropertyListResult result) {
			MEFieldPluginProperty pluginProperty = getMEFieldPluginProperty(result.getProperties());
			// An empty property list returns early, with the selectors built from the saved lists alone.
			if (null == pluginProperty) {
			    querySelector.buildData(programQueryByFields);
			    enhanceSelector.buildData(programEnhancingFields);
			    return;
			}
			// Available and default fields are set before buildData on each selector, so the saved
			// selections are built against the format's field sets.
			updateQuerySelector(pluginProperty, programQueryByFields);
			updateEnhanceSelector(pluginProperty, programEnhancingFields);
		    }

		});
    }

    private void updateEnhanceSelector(MEFieldPluginProperty pluginProperty, List<String> programEnhancingFields) {
        enhanceSelector.setAvailableFields(pluginProperty.getAvailableEnhancingFields());
        enhanceSelector.setDefaultFields(pluginProperty.getDefaultEnhancingFields());
        enhanceSelector.buildData(programEnhancingFields);
    }

    private void updateQuerySelector(MEFieldPluginProperty pluginProperty, List<String> programQueryByFields) {
        querySelector.setAvailableFields(pluginProperty.getAvailableQueryFields());
        querySelector.setDefaultFields(pluginProperty.getDefaultQueryFields());
        querySelector.buildData(programQueryByFields);
    }

    private MEFieldPluginProperty getMEFieldPluginProperty(List<UIPluginProperty> properties) {
	MEFieldPluginProperty pluginProperty = new MEFieldPluginProperty();
	pluginProperty.setPluginPropertyValues(properties);
	// An empty property list is mapped to null so callers can tell that the format supplied no
	// field sets.
	if (pluginProperty.getPluginPropertyValues().isEmpty()) {
	    return null;
	}
	return pluginProperty;
    }

    /**
     * Resets only a selector whose available or default fields differ from the new properties,
     * clearing its selections by rebuilding it from an empty list. Example: if the available query
     * fields change from {title, genre} to {title} while the enhancing sets stay equal, only the
     * query selector is rebuilt, with nothing selected.
     */
    public void propertyChangeResetSelector(List<UIPluginProperty> properties) {
	MEFieldPluginProperty pluginProperty = getMEFieldPluginProperty(properties);
	if (null == pluginProperty) {
	    return;
	}
	if (isQueryPropertiesModified(pluginProperty)) {
	    List<String> programQueryByFields = Collections.emptyList();
	    updateQuerySelector(pluginProperty, programQueryByFields);
	}
	if (isEnhancingPropertiesModified(pluginProperty)) {
	    List<String> programEnhancingFields = Collections.emptyList();
	    updateEnhanceSelector(pluginProperty, programEnhancingFields);
	}
    }

    private boolean isEnhancingPropertiesModified(MEFieldPluginProperty pluginProperty) {
	return !enhanceSelector.getAvailableFields().equals(pluginProperty.getAvailableEnhancingFields())
		|| !enhanceSelector.getDefaultFields().equals(pluginProperty.getDefaultEnhancingFields());
    }

    private boolean isQueryPropertiesModified(MEFieldPluginProperty pluginProperty) {
	return !querySelector.getAvailableFields().equals(pluginProperty.getAvailableQueryFields())
		|| !querySelector.getDefaultFields().equals(pluginProperty.getDefaultQueryFields());
    }

    /**
     * Fetches the named format's properties and fills the selectors with no saved selections, so
     * earlier choices are dropped.
     */
    public void updateSelector(String formatName) {
        List<String> programQueryByFields = Collections.emptyList();
        List<String> programEnhancingFields = Collections.emptyList();
        queryProperties(formatName, programQueryByFields, programEnhancingFields);
    }

    public List<String> validate() {
	// Error states from an earlier run are cleared first, so a selector that is now valid loses
	// its mark.
	clearErrorState();
	List<String> errors = new ArrayList<String>();
	// Each selector is checked on its own, so up to two messages come back. Example: zero query
	// fields and six enhancing fields give the required message for the first and the limit
	// message for the second.
	int selectionCount = querySelector.getSelectionCount();
	if (selectionCount < 1) {
	    String msg = constants.meQueryByProgramFieldsIsRequired();
	    errors.add(msg);
	    querySelector.setErrorState(msg);
	} else if (selectionCount > 5) {
	    String msg = constants.meQueryByProgramFieldsLimit();
	    errors.add(msg);
	    querySelector.setErrorState(msg);
	}
	selectionCount = enhanceSelector.getSelectionCount();
	if (selectionCount < 1) {
	    String msg = constants.meEnhancingProgramFieldsIsRequired();
	    errors.add(msg);
	    enhanceSelector.setErrorState(msg);
	} else if (selectionCount > 5) {
	    String msg = constants.meEnhancingProgramFieldsLimit();
	    errors.add(msg);
	    enhanceSelector.setErrorState(msg);
	}
	return errors;
    }

    private void clearErrorState() {
	querySelector.clearErrorState();
	enhanceSelector.clearErrorState();
    }

    public void populateModel() {
	// New maps are built each time, replacing any category entries saved before with a single
	// "program" entry.
	Map<String, List<String>> queryByFields = new HashMap<String, List<String>>();
	Map<String, List<String>> enhancingFields = new HashMap<String, List<String>>();
	queryByFields.put("program", querySelector.getSelectedItem());
	enhancingFields.put("program", enhanceSelector.getSelectedItem());
	Map<String, Object> setting = taskSetting.getSetting();
	setting.put("QueryByFields", queryByFields);
	setting.put("EnhancingFields", enhancingFields);
	// Putting the setting back adds a setting created in buildData to the task.
	uitask.getTaskSettings().put("MEFieldsConfig", taskSetting);
    }
}

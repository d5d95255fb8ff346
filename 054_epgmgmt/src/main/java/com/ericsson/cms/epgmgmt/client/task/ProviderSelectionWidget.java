/*
 * Lets the user pick a task's primary provider and, optionally, an additional provider plus which
 * of its Station, Program and Schedule tables to use, then writes those choices back into the
 * task's settings map. Partners are fetched asynchronously through the dispatch service. The UI is
 * built only in the callback of the first successful fetch, so `form` and the list contents stay
 * empty until then. `idMap` and `uuidMap` translate between the numeric partner ids shown in the
 * list boxes and the UUIDs stored in task settings. Any change to one provider list re-fetches
 * partners to fill the other list, so neither list offers the provider already chosen in the
 * other.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ErrorState;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.ToggleImage;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxGroup;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.shared.GetPartnersAction;
import com.ericsson.cms.epgmgmt.shared.GetPartnersResult;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A composite for selecting the primary provider and, optionally, an additional provider together with the data tables
 * to take from it
 */
public class ProviderSelectionWidget extends Composite implements ErrorState {

    /**
     * Task whose settings map is read to preselect the controls and is changed in place by
     * `populateModel`; `loadModel` swaps in another task.
     */
    private UITask model;
    private final VerticalContainer mainPanel = new VerticalContainer();

    /**
     * Stays null until `buildUI` runs after the first non-empty partner fetch, which is why
     * validation and error clearing check it first.
     */
    private MultiColumnForm form;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    /**
     * Additional provider detail panel
     */
    private final CaptionContainer additionalProviderDetails = new CaptionContainer();

    private final HorizontalContainer additionProviderInfoContainer = new HorizontalContainer();

    /**
     * Grouping the three table checkboxes gives `validateAdditionalProviderInfo` one widget on
     * which to show the "no table chosen" error.
     */
    private final CheckBoxGroup checkBoxContainer = new CheckBoxGroup();

    private HorizontalContainer providerListBoxParentContainer;

    /**
     * Item values are partner ids; the first entry is the blank `NONE_SELECTED_VALUE` item that
     * stands for no choice.
     */
    private final TypedListBoxWidget<Long> providerListBox = new TypedListBoxWidget<Long>((IValueConverter) new IntegerConverter());

    private final CheckBoxWidget isUseAdditionalProviderCheckBox = new CheckBoxWidget(constants.useAdditionalProviderData());

    /**
     * Filled only by `FindAdditionalProviderHandler`, which leaves out the current primary
     * provider.
     */
    private final TypedListBoxWidget<Long> additionalProviderListBox = new TypedListBoxWidget<Long>((IValueConverter) new IntegerConverter());

    /**
     * Checkbox labels match the table-name constants that are joined into the
     * `AdditionalProviderData` setting.
     */
    private final CheckBoxWidget stationCheckBox = new CheckBoxWidget("Station");

    private final CheckBoxWidget programCheckBox = new CheckBoxWidget("Program");

    private final CheckBoxWidget scheduleCheckBox = new CheckBoxWidget("Schedule");

    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    /**
     * Primary provider id
     */
    private Long primaryProviderId = null;

    /**
     * Secondary provider id
     */
    private Long additionalProviderId = null;

    /**
     * export setting panel
     */
    private ExportSettingPanel exportSettingPanel;

    /**
     * task trigger setting form
     */
    private TaskTriggerSettingForm triggerForm;

    /**
     * Partner id to UUID, for active partners only; rebuilt on every successful fetch and used to
     * turn list-box ids into the UUIDs saved in settings.
     */
    private Map<Long, String> idMap = new HashMap<Long, String>();

    /**
     * Reverse of `idMap`: maps the UUIDs stored in task settings back to list-box ids, so a stored
     * UUID of an inactive or unknown partner resolves to null.
     */
    private Map<String, Long> uuidMap = new HashMap<String, Long>();

    private static final String STATION_TABLE_NAME = "Station";

    private static final String PROGRAM_TABLE_NAME = "Program";

    private static final String SCHEDULE_TABLE_NAME = "Schedule";

    /**
     * Value of the blank first entry in both provider lists; validation reads it as "nothing
     * selected".
     */
    private static final Long NONE_SELECTED_VALUE = -1L;

    private static final String STANDARD_WIDTH = "180px";

    private static final String NO_LEGEND_CAPTION_STYLE = "epg-endpoint-panel";

    private static final String ERROR_IMAGE_URL = "cms_epgmgmt_ui/images/error.png";

    private static final String STYLE_ERROR = "epg-form-error-style";

    /**
     * `initForm` only starts an asynchronous fetch, so `mainPanel` is wrapped while still empty,
     * and the handlers are bound to field widgets that already exist but hold no items yet.
     */
    public ProviderSelectionWidget(UITask model) {
        this.model = model;

        mainPanel.setSpacing(0);
        initForm();
        initWidget(mainPanel);
        bindEventHandler();
    }

    /**
     * Create UI and prepare UI data
     */
    private void initForm() {
        // The callback runs only when the fetch returns at least one partner (see `loadProvider`);
        // otherwise the widget shows no controls.
        loadProvider(new AsyncCallback<List<UIPartner>>() {

            @Override
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onSuccess(List<UIPartner> partners) {
                buildUI(partners);
            }
        });
    }

    /**
     * 
     * Build the UI for provider selection
     * 
     * @param partners
     *            the list of partners
     */
    private void buildUI(List<UIPartner> partners) {
        // Both ids are resolved through `uuidMap`, which `loadProvider` has just filled.
        // `additionalProviderId` must be set before `loadProviderListBox` so that provider is left
        // out of the primary list.
        primaryProviderId = getSpecifiedProvider();
        additionalProviderId = getAdditionalProvider();
        loadProviderListBox(partners);

        providerListBox.setWidth(STANDARD_WIDTH);
        this.providerListBoxParentContainer = getParentContainer(providerListBox);

        mainPanel.add(providerListBoxParentContainer);

        HorizontalContainer secondRow = new HorizontalContainer();
        // The checkbox starts from the stored `UseAdditionalProvider` flag, and the details
        // panel's visibility below follows it.
        boolean isEnable = getUseAddtionalProviderValue();
        isUseAdditionalProviderCheckBox.setValue(isEnable);
        secondRow.add(isUseAdditionalProviderCheckBox);
        mainPanel.add(secondRow);

        // add style
        additionalProviderDetails.addStyleName(NO_LEGEND_CAPTION_STYLE);
        additionalProviderDetails.add(additionProviderInfoContainer);

        ImageWidget imageWidget = new ImageWidget("cms_epgmgmt_ui/images/move_right_single.svg");
        additionProviderInfoContainer.add(imageWidget);

        // create additionalProviderDetails part and add to mainPanel
        form = buildDetailInfoForm();
        additionProviderInfoContainer.add(form);
        mainPanel.add(additionalProviderDetails);
        additionalProviderDetails.setVisible(isUseAdditionalProviderCheckBox.getValue());
    }

    /**
     * 
     * @return the additional provider detail form
     */
    private MultiColumnForm buildDetailInfoForm() {
        form = new MultiColumnForm();

        LabelWidget label = new LabelWidget(constants.chooseAdditionalsProvider());
        // Starts a separate asynchronous fetch, so the additional list is filled some time after
        // the form is returned.
        loadAdditionalProviderList();
        additionalProviderListBox.setWidth(STANDARD_WIDTH);
        form.addField(label, additionalProviderListBox, true);

        // Preselects each table from the stored comma-joined string, for example
        // `"Station,Schedule"` checks Station and Schedule only.
        stationCheckBox.setValue(isTableSelected(STATION_TABLE_NAME));
        programCheckBox.setValue(isTableSelected(PROGRAM_TABLE_NAME));
        scheduleCheckBox.setValue(isTableSelected(SCHEDULE_TABLE_NAME));
        checkBoxContainer.add(stationCheckBox, programCheckBox, scheduleCheckBox);

        label = new LabelWidget(constants.chooseTables());
        form.addField(label, checkBoxContainer, true);

        // Column 0 gets a 130px label and a 250px value width.
        int labelColumnIndex = 0;
        form.setLabelWidth(labelColumnIndex, "130px");
        form.setValueWidth(labelColumnIndex, "250px");
        return form;
    }

    /**
     * Get the parent container by widget
     * 
     * @param widget
     *            the UI widget
     * @return the parent container
     */
    public HorizontalContainer getParentContainer(Widget widget) {
        // Wraps the widget in a top-aligned row with an error icon that starts hidden.
        HorizontalContainer valueContainer = new HorizontalContainer();
        valueContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        valueContainer.add(widget);

        ToggleImage<Object> error = new ToggleImage<Object>(ERROR_IMAGE_URL, null);
        error.addStyleName(STYLE_ERROR);
        error.setVisible(false);
        valueContainer.add(error);

        return valueContainer;
    }

    /**
     * 
     * @return get the value of useAdditionalProvider field value of the model's UITaskSetting if user choose the secondary provider
     */
    private boolean getUseAddtionalProviderValue() {
        // A missing `UseAdditionalProvider` setting counts as false. Otherwise the stored value is
        // unboxed from the setting's own map under the same key.
        UITaskSetting taskSetting = model.getTaskSettings().get("UseAdditionalProvider");
        if (taskSetting == null) {
            return false;
        }
        return ((Boolean) taskSetting.getSetting().get("UseAdditionalProvider"));
    }

    /**
     * 
     * @param tableName
     *            the table name
     * @return determine the specified table if selected
     */
    private boolean isTableSelected(String tableName) {
        UITaskSetting taskSetting = model.getTaskSettings().get("AdditionalProviderData");
        if (taskSetting == null) {
            return false;
        }
        // Value is the string written by `getAdditionalProviderSelectedData`.
        String data = ((String) taskSetting.getSetting().get("AdditionalProviderData"));
        if (StringUtils.isBlank(data)) {
            return false;
        } else {
            // Substring match: `"Program,Schedule".contains("Schedule")` is true and
            // `contains("Station")` is false.
            return data.contains(tableName);
        }
    }

    /**
     * 
     * Preload the provider
     * 
     * @param partners
     *            all partners
     */
    private void loadProviderListBox(List<UIPartner> partners) {
        // Cleared first so repeated loads don't add duplicates; with no partners the list is left
        // empty, without even the blank entry.
        providerListBox.clear();

        if (CollectionUtils.isEmpty(partners)) {
            return;
        }

        providerListBox.addItem(" ", NONE_SELECTED_VALUE);

        // Rebuilt here as well as in `loadProvider`, from active partners only.
        idMap = new HashMap<Long, String>();
        uuidMap = new HashMap<String, Long>();

        for (UIPartner t : partners) {
            if (!t.isActive()) {
                continue;
            }
            // The maps are filled before the exclusion check, so the excluded additional provider
            // can still be translated between id and UUID.
            idMap.put(t.getId(), t.getUuid());
            uuidMap.put(t.getUuid(), t.getId());
            /**
             * don't add the additional provider into providerListBox
             */
            if (additionalProviderId != null && additionalProviderId.equals(t.getId())) {
                continue;
            }
            this.providerListBox.addItem(t.getName(), t.getId());
        }
        // Goes through `setProviderId` rather than only selecting the item, so the export panel
        // and trigger form also get the id and the additional list is re-fetched without this
        // provider.
        if (primaryProviderId != null) {
            setProviderId(primaryProviderId);
        }

    }

    /**
     * 
     * @return ProviderId which user choose already
     */
    private Long getSpecifiedProvider() {
        Long providerId = null;

        // The primary provider is the first UUID in the `Provider-Include` list of the
        // `PublishFilters` setting. It stays null if that setting, list or UUID mapping is
        // missing.
        UITaskSetting taskSetting = model.getTaskSettings().get("PublishFilters");

        if (taskSetting != null) {
            List<String> providerIds = (List<String>) taskSetting.getSetting().get("Provider-Include");
            if (providerIds != null && !providerIds.isEmpty()) {
                providerId = this.uuidMap.get(providerIds.get(0));
            }
        }

        return providerId;
    }

    /**
     * 
     * Load the providers available as additional provider
     */
    private void loadAdditionalProviderList() {
        // Each call sends a new request. The handler clears the list before refilling it, so
        // repeated calls replace the contents rather than adding to them.
        dispatchService.execute(new GetPartnersAction(PartnerType.Provider), new FindAdditionalProviderHandler());
    }

    /**
     * 
     * @return the additional provider id
     */
    private Long getAdditionalProvider() {
        UITaskSetting taskSetting = model.getTaskSettings().get("AdditionalProviderId");
        if (taskSetting == null) {
            return null;
        }
        // The stored value is a UUID; null comes back when it maps to no active partner.
        return uuidMap.get(taskSetting.getSetting().get("AdditionalProviderId"));
    }

    /**
     * 
     * Set provider id in TypedListBoxWidget
     * 
     * @param providerId
     *            the provider id
     */
    private void setProviderId(Long providerId) {
        // Records the choice first, because the trigger form and the additional-provider fetch
        // below both read `primaryProviderId`.
        primaryProviderId = providerId;

        if (exportSettingPanel != null) {
            setProviderIdInfo(providerId);

        }

        if (triggerForm != null) {
            triggerForm.setProviderId(primaryProviderId);
        }
        providerListBox.setSelectedItem(primaryProviderId);
        // Re-fetching rebuilds the additional list so it no longer offers the provider just chosen
        // as primary.
        loadAdditionalProviderList();
    }

    /**
     * 
     * Load the task model data which user has chosen
     * 
     * @param model
     *            the task model
     */
    public void loadModel(UITask model) {

        // Only swaps the model and refreshes values; the widgets built by the constructor are
        // reused, and nothing changes if the fetch returns no partners.
        this.model = model;

        // reload the providers and refresh the selections from the model
        loadProvider(new AsyncCallback<List<UIPartner>>() {
            @Override
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onSuccess(List<UIPartner> partners) {
                primaryProviderId = getSpecifiedProvider();
                additionalProviderId = getAdditionalProvider();

                loadProviderListBox(partners);
                // The details panel is shown or hidden to match the restored flag, as in
                // `buildUI`.
                isUseAdditionalProviderCheckBox.setValue(getUseAddtionalProviderValue());
                additionalProviderDetails.setVisible(isUseAdditionalProviderCheckBox.getValue());

                stationCheckBox.setValue(isTableSelected(STATION_TABLE_NAME));
                programCheckBox.setValue(isTableSelected(PROGRAM_TABLE_NAME));
                scheduleCheckBox.setValue(isTableSelected(SCHEDULE_TABLE_NAME));
            }
        });
    }

    /**
     * Returns one message per failed rule and marks the offending widget; an empty list means the
     * input is valid.
     */
    public List<String> validateAdditionalProviderInfo() {
        if (form != null) {
            form.clearErrorMessage();
        }

        List<String> validationMessageList = new ArrayList<String>();

        if (providerListBox.getSelectedItem() == NONE_SELECTED_VALUE) {
            validationMessageList.add(messages.ingestTaskNeeded());
            providerListBox.setErrorState(messages.ingestTaskNeeded());
        }

        // Additional provider checks apply only while the box is checked and the form is built. At
        // least one table must be chosen.
        if (form != null && isUseAdditionalProviderCheckBox.getValue()) {
            if (additionalProviderListBox.getSelectedItem() == NONE_SELECTED_VALUE) {
                validationMessageList.add(messages.additionalProviderRequired());
                form.setErrorMessage(additionalProviderListBox, messages.additionalProviderRequired());
            }

            if (!stationCheckBox.getValue() && !programCheckBox.getValue() && !scheduleCheckBox.getValue()) {

                validationMessageList.add(messages.additionalProviderDataRequired());
                form.setErrorMessage(checkBoxContainer, messages.additionalProviderDataRequired());
            }
        }
        return validationMessageList;
    }

    /**
     * clear field error message
     */
    public void clearErrorMessage() {
        this.providerListBox.clearErrorState();
        if (form != null) {
            form.clearErrorMessage();
        }
    }

    /**
     * Replaces the `AdditionalProviderId` and `AdditionalProviderData` entries of the model's
     * settings map with fresh `UITaskSetting` objects built from the current selections.
     */
    public void setAdditionalProviderInfoIntoTaskSetting() {
        Map<String, UITaskSetting> taskSettings = this.model.getTaskSettings();

        Map<String, Object> additionalProviderIdSet = new HashMap<String, Object>();
        // The selected id becomes its UUID; for the blank entry `idMap` holds no UUID and null is
        // stored.
        Object additionalProviderValue = idMap.get(additionalProviderListBox.getSelectedItem());

        additionalProviderIdSet.put("AdditionalProviderId", additionalProviderValue);

        UITaskSetting additionalProviderIdSetting = new UITaskSetting();
        additionalProviderIdSetting.setSetting(additionalProviderIdSet);

        additionalProviderIdSetting.setKey("AdditionalProviderId");
        additionalProviderIdSetting.setTaskId(this.model.getId());
        // The id of any existing setting under this key is copied over, so the replacement keeps
        // the identity of the setting it overwrites.
        if (taskSettings.get("AdditionalProviderId") != null) {
            additionalProviderIdSetting.setId(taskSettings.get("AdditionalProviderId").getId());
        }

        taskSettings.put("AdditionalProviderId", additionalProviderIdSetting);

        Map<String, Object> additionalProviderData = new HashMap<String, Object>();
        additionalProviderData.put("AdditionalProviderData", getAdditionalProviderSelectedData());

        UITaskSetting additionalProviderDataSetting = new UITaskSetting();
        additionalProviderDataSetting.setSetting(additionalProviderData);

        additionalProviderDataSetting.setKey("AdditionalProviderData");
        additionalProviderDataSetting.setTaskId(this.model.getId());
        if (taskSettings.get("AdditionalProviderData") != null) {
            additionalProviderDataSetting.setId(taskSettings.get("AdditionalProviderData").getId());
        }

        taskSettings.put("AdditionalProviderData", additionalProviderDataSetting);

    }

    /**
     * Builds the string that `isTableSelected` reads back, keeping the fixed order Station,
     * Program, Schedule.
     */
    private String getAdditionalProviderSelectedData() {
        List<String> valueList = new ArrayList<String>();

        if (this.stationCheckBox.getValue()) {
            valueList.add(STATION_TABLE_NAME);
        }

        if (this.programCheckBox.getValue()) {
            valueList.add(PROGRAM_TABLE_NAME);
        }

        if (this.scheduleCheckBox.getValue()) {
            valueList.add(SCHEDULE_TABLE_NAME);
        }

        // For example, with Station and Schedule checked this gives `"Station,Schedule"`; with
        // none checked the list is empty.
        return StringUtils.join(valueList.toArray(), ",");
    }

    /**
     * Remove additional provider settings from model.taskSettings
     */
    public void removeAddtionalProviderInfo() {

        // Each key is removed only if present; otherwise the map is left as it is.
        UITaskSetting setting = model.getTaskSettings().get("AdditionalProviderId");
        if (setting != null) {
            model.getTaskSettings().remove("AdditionalProviderId");
        }

        setting = model.getTaskSettings().get("AdditionalProviderData");
        if (setting != null) {
            model.getTaskSettings().remove("AdditionalProviderData");
        }
    }

    /**
     * 
     * @param exportSettingPanel
     *            the export setting panel
     */
    public void setExportSettingPanel(ExportSettingPanel exportSettingPanel) {
        this.exportSettingPanel = exportSettingPanel;
        // If a provider is already selected, the new panel gets its id and UUID straight away
        // rather than waiting for the next selection change.
        if (providerListBox.getSelectedItem() != null) {
            setProviderIdInfo(providerListBox.getSelectedItem());
        }
    }

    /**
     * Sends both forms of the provider, the id and the UUID looked up in `idMap`; an id with no
     * active partner gives a null UUID.
     */
    private void setProviderIdInfo(long providerId) {
        exportSettingPanel.setProviderId(providerId);

        String provideUUID = idMap.get(providerId);
        exportSettingPanel.setProviderUUID(provideUUID);
    }

    /**
     * Get the export setting panel
     * 
     * @return exportSettingPanel the export setting panel
     */
    public ExportSettingPanel getExportSettingPanel() {
        return exportSettingPanel;
    }

    /**
     * get the task trigger setting form
     * 
     * @return triggerForm the task trigger setting form
     */
    public TaskTriggerSettingForm getTriggerForm() {
        return triggerForm;
    }

    /**
     * set the task trigger setting form
     * 
     * @param triggerForm
     *            the task trigger setting form
     */
    public void setTriggerForm(TaskTriggerSettingForm triggerForm) {
        // As with the export panel, a provider already selected is pushed to the new form at once.
        this.triggerForm = triggerForm;
        if (providerListBox.getSelectedItem() != null) {
            triggerForm.setProviderId(providerListBox.getSelectedItem());
        }
    }

    /**
     * Copies the checkbox state into the model's settings. Additional-provider entries are written
     * when the box is checked, and removed only when the stored flag was true and the box is now
     * unchecked.
     */
    public void populateModel() {
        if (isUseAdditionalProviderCheckBox.getValue()) {
            setAdditionalProviderInfoIntoTaskSetting();
        }

        // Reads the stored flag before `setIsUseAdditionalProvider` below overwrites it; calling
        // that first would compare the checkbox with itself and no removal would ever happen.
        if (getUseAddtionalProviderValue()) {
            if (!isUseAdditionalProviderCheckBox.getValue()) {
                removeAddtionalProviderInfo();
            }
        }
        setIsUseAdditionalProvider();
    }

    /**
     * 
     * set "UseAdditionalProvider" is true or false in model.TaskSettings
     */
    private void setIsUseAdditionalProvider() {
        // Always writes the flag, true or false, and keeps the id of any existing
        // `UseAdditionalProvider` setting.
        Map<String, Object> useAdditionalProvider = new HashMap<String, Object>();
        useAdditionalProvider.put("UseAdditionalProvider", isUseAdditionalProviderCheckBox.getValue());

        UITaskSetting useAdditionalProviderSetting = new UITaskSetting();
        useAdditionalProviderSetting.setSetting(useAdditionalProvider);

        useAdditionalProviderSetting.setKey("UseAdditionalProvider");
        useAdditionalProviderSetting.setTaskId(this.model.getId());

        Map<String, UITaskSetting> taskSettings = this.model.getTaskSettings();
        if (taskSettings.get("UseAdditionalProvider") != null) {
            useAdditionalProviderSetting.setId(taskSettings.get("UseAdditionalProvider").getId());
        }

        taskSettings.put("UseAdditionalProvider", useAdditionalProviderSetting);
    }

    private void bindEventHandler() {
        // Toggling the checkbox re-applies the current primary selection, which re-fetches the
        // additional list before the details panel is shown or hidden.
        isUseAdditionalProviderCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                setProviderId(providerListBox.getSelectedItem());
                additionalProviderDetails.setVisible(event.getValue());
            }
        });

        // A new primary choice is pushed to the dependent panels, and the additional list is
        // rebuilt without it.
        providerListBox.addValueChangeHandler(new ValueChangeHandler<Long>() {
            @Override
            public void onValueChange(ValueChangeEvent<Long> event) {
                setProviderId(providerListBox.getSelectedItem());
            }
        });

        additionalProviderListBox.addValueChangeHandler(new ValueChangeHandler<Long>() {
            @Override
            public void onValueChange(ValueChangeEvent<Long> event) {

                // Stored before the re-fetch so that `loadProviderListBox` leaves this provider
                // out of the primary list. Its `setProviderId` call then re-fetches the additional
                // list, and `FindAdditionalProviderHandler` selects this id again.
                additionalProviderId = additionalProviderListBox.getSelectedItem();

                loadProvider(new AsyncCallback<List<UIPartner>>() {

                    @Override
                    public void onFailure(Throwable caught) {
                    }

                    @Override
                    public void onSuccess(List<UIPartner> partners) {
                        loadProviderListBox(partners);
                    }
                });
            }
        });
    }

    /**
     * Fetches all provider partners, rebuilds both id/UUID maps from the active ones, and then
     * passes the full list, inactive partners included, to the callback.
     */
    private void loadProvider(final AsyncCallback<List<UIPartner>> callback) {
        dispatchService.execute(new GetPartnersAction(PartnerType.Provider), new UIHandler<GetPartnersResult>() {
            @Override
            public void onSuccess(GetPartnersResult result) {
                // On a null result or an empty partner list the maps are kept and the callback is
                // never called.
                if (result != null && CollectionUtils.isNotEmpty(result.getPartners())) {
                    idMap = new HashMap<Long, String>();
                    uuidMap = new HashMap<String, Long>();
                    for (UIPartner t : result.getPartners()) {
                        if (!t.isActive()) {
                            continue;
                        }
                        idMap.put(t.getId(), t.getUuid());
                        uuidMap.put(t.getUuid(), t.getId());
                    }
                    callback.onSuccess(result.getPartners());
                }
            }
        });
    }

    /**
     * 
     * <code>FindAdditionalProviderHandler</code>: fills the additional provider list box with the loaded providers
     * 
     */
    private final class FindAdditionalProviderHandler extends UIHandler<GetPartnersResult> {
        /**
         * Rebuilds the additional-provider list from the fetched partners, leaving out deactivated
         * ones and the current primary provider, then reselects `additionalProviderId` if it is
         * set.
         */
        @Override
        public void onSuccess(GetPartnersResult result) {
            additionalProviderListBox.clear();

            if (result == null || CollectionUtils.isEmpty(result.getPartners())) {
                return;
            }

            additionalProviderListBox.addItem(" ", NONE_SELECTED_VALUE);
            for (UIPartner t : result.getPartners()) {
                // Skips partners reported as deactivated.
                if (t.isDeactive()) {
                    continue;
                }
                /**
                 * don't add primary provider into additionalProviderListBox
                 */
                if (primaryProviderId != null && primaryProviderId.equals(t.getId())) {
                    continue;
                }
                additionalProviderListBox.addItem(t.getName(), t.getId());
            }

            // Re-selecting keeps the user's earlier choice across the refills triggered by
            // primary-provider changes.
            if (additionalProviderId != null) {
                additionalProviderListBox.setSelectedItem(additionalProviderId);
            }
        }
    }

    /**
     * The `ErrorState` setters mark only the primary list box, while clearing also resets the
     * errors shown on the additional-provider form.
     */
    @Override
    public void setErrorState() {
        providerListBox.setErrorState();
    }

    @Override
    public void setErrorState(String tip) {
        providerListBox.setErrorState(tip);
    }

    @Override
    public void clearErrorState() {
        this.clearErrorMessage();
    }
}

/*
 * Shows a settings screen where an authorized user picks a provider and, for each table in a tree,
 * sees which program guide fields are checked, edits them and saves them. The constructor builds
 * the widgets and starts two chained requests: first the default settings, then the saved settings
 * of every provider. settingsLoaded only becomes true after the second reply has filled datas and
 * built editors, so provider changes made before that are reverted. datas and editors share the
 * keys provider id then table name, and both are replaced for one provider after each successful
 * save. A provider with no saved settings gets a confirm popup that saves the defaults for it.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiPair;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EditablePgFieldsSettingEditorPanel;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EditablePgFieldsSettingLeftTreePanel;
import com.ericsson.cms.epgmgmt.client.provider.ProviderListBox;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.ToastWindow;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.DefaultEditablePgSettingResult;
import com.ericsson.cms.epgmgmt.shared.GetAllEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.LoadDefaultEditablePgSettingAction;
import com.ericsson.cms.epgmgmt.shared.ObjectResult;
import com.ericsson.cms.epgmgmt.shared.UpdateEditablePgFieldsAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

public class EditablePgFieldsSettingPanel extends Composite {
	private static final String STYLE_NAME = "content-EPGPanel";
	private static final int SPACING = 2;

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
	private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	/**
	 * Default fields as pairs, filled once by initData; these lists are sent unchanged as the
	 * payload when a provider without settings accepts the defaults.
	 */
	private final List<UiPair<String, Boolean>> defaultProgamSettingUIPairs = new ArrayList<>();
	private final List<UiPair<String, Boolean>> defaultScheuleSettingUIParis = new ArrayList<>();

	/**
	 * Default fields as maps, used by convert for lookups; the "programLabel" table reads the
	 * program map and every other table name reads the schedule map.
	 */
	private final Map<String, Boolean> defaultProgamSetting = new HashMap<>();
	private final Map<String, Boolean> defaultScheuleSetting = new HashMap<>();

	private MessageArea messageArea = new MessageArea();

	private VerticalContainer mainContainer = new VerticalContainer();

	private SimplePanel contentWidget = new SimplePanel();
	private EditablePgFieldsSettingLeftTreePanel leftTableNameTree;
	private final ProviderListBox providerListBox = new ProviderListBox(false);
	private SimpleContainer editorContainer = new SimpleContainer();
	/**
	 * Provider id to table name to field key to checked flag. initSettingDatas replaces it
	 * wholesale, and save replaces one provider's entry.
	 */
	private Map<Long, Map<String, Map<String, Boolean>>> datas = new HashMap<>();
	/**
	 * Editor panels keyed like datas. They are built from datas, so each change to datas must be
	 * followed by createEditors for that provider.
	 */
	private Map<Long, Map<String, EditablePgFieldsSettingEditorPanel>> editors = new HashMap<>();

	private ButtonWidget saveButton;

	/**
	 * The last accepted provider, with -1 meaning none; it is written back into the list box when
	 * a change is refused or cancelled.
	 */
	private Long previousProviderId = -1L;

	private boolean settingsLoaded = false;

	public EditablePgFieldsSettingPanel() {
		// Without the permission the panel becomes an empty label and returns early, so no
		// containers are built and no requests are sent.
		if (!AuthManager.isAuthorized("EPGManager_ConfigurePorgramGuide")) {
			PopupBuilder.alert(messages.permissionDenied());
			initWidget(new Label());
			return;
		}

		messageArea.reset();
		mainContainer.setStyleName(STYLE_NAME);
		mainContainer.setSpacing(SPACING);
		mainContainer.add(messageArea);
		mainContainer.add(createProviderRow());
		mainContainer.add(contentWidget);
		// initData only sends the first request; its replies fill datas and editors later, while
		// createContent builds the widgets now and leaves them hidden.
		initData();
		createContent();
		initWidget(mainContainer);
	}

	private void initData() {
		rpc.executeImmediate(new LoadDefaultEditablePgSettingAction(), new UIHandler<DefaultEditablePgSettingResult>() {
			@Override
			public void onSuccess(DefaultEditablePgSettingResult result) {
				// Each default set is kept twice: as a map for lookups in convert and as a pair
				// list to send in save.
				defaultProgamSetting.putAll(result.getProgramSetting());
				defaultScheuleSetting.putAll(result.getScheduleSetting());
				for (Entry<String, Boolean> programSetting : result.getProgramSetting().entrySet()) {
					defaultProgamSettingUIPairs
							.add(new UiPair<String, Boolean>(programSetting.getKey(), programSetting.getValue()));
				}
				for (Entry<String, Boolean> scheduleSetting : result.getScheduleSetting().entrySet()) {
					defaultScheuleSettingUIParis
							.add(new UiPair<String, Boolean>(scheduleSetting.getKey(), scheduleSetting.getValue()));
				}
				// Chained here so the default maps are filled before convert builds any editor
				// from the providers' settings.
				loadAllEditablePgFields();
			}
		});
	}

	private void loadAllEditablePgFields() {
		rpc.executeImmediate(new GetAllEditablePgFieldsAction(), new UIHandler<ObjectResult>() {
			@Override
			public void onSuccess(ObjectResult result) {
				@SuppressWarnings("unchecked")
				Map<Long, Object> tempData = result.getObject();
				initSettingDatas(tempData);
				initEditors();
				// Set last, so the provider handler only ever sees complete datas and editors
				// maps.
				settingsLoaded = true;
			}
		});
	}

	private void initEditors() {
		for (Long providerId : datas.keySet()) {
			editors.put(providerId, createEditors(providerId));
		}
	}

	/**
	 * datas must hold providerId, because its table map is iterated directly. Each table gets its
	 * own editor panel.
	 */
	private Map<String, EditablePgFieldsSettingEditorPanel> createEditors(Long providerId) {
		Map<String, Map<String, Boolean>> providerData = datas.get(providerId);
		Map<String, EditablePgFieldsSettingEditorPanel> table2Editor = new HashMap<>();
		for (String table : providerData.keySet()) {
			table2Editor.put(table,
					new EditablePgFieldsSettingEditorPanel(convert(table, providerData.get(table))));
		}
		return table2Editor;
	}

	// Fields missing from the current setting fall back to the default value
	private List<UiPair<String, Boolean>> convert(String table, Map<String, Boolean> currentSetting) {
		// The table name is compared ignoring case, so "PROGRAMLABEL" also picks the program
		// defaults.
		Map<String, Boolean> defaultSetting = table
				.equalsIgnoreCase("programLabel") ? defaultProgamSetting : defaultScheuleSetting;
		List<UiPair<String, Boolean>> listResult = new ArrayList<>();
		// Only keys from the defaults are listed, so keys that appear only in currentSetting are
		// dropped. Example: defaults {a=true, b=false} with current {b=true} give (a,true) and
		// (b,true). The order follows the default HashMap.
		for (Entry<String, Boolean> setting : defaultSetting.entrySet()) {
			String fieldKey = setting.getKey();
			Boolean isFieldChecked = currentSetting.get(fieldKey) == null
					? setting.getValue() : currentSetting.get(fieldKey);
			listResult.add(new UiPair<String, Boolean>(fieldKey, isFieldChecked));
		}
		return listResult;
	}

	@SuppressWarnings("unchecked")
	private void initSettingDatas(Map<Long, Object> dd) {
		datas.clear();
		for (Long provider : dd.keySet()) {
			datas.put(provider, (Map<String, Map<String, Boolean>>) dd.get(provider));
		}
	}

	private HorizontalContainer createProviderRow() {
		Widget label = WidgetUtils.createLabelWithMandatoryTail(constants.provider());
		HorizontalContainer horizontalContainer = new HorizontalContainer();
		horizontalContainer.add(label);
		horizontalContainer.add(providerListBox);
		horizontalContainer.setCellVerticalAlignment(label, HasVerticalAlignment.ALIGN_MIDDLE);
		horizontalContainer.setSpacing(5);
		providerListBox.setWidth("140px");
		// Every change of the selected provider goes through this handler, which decides between
		// refusing, confirming and displaying.
		providerListBox.addValueChangeHandler(createPartnerChangeHandler());
		return horizontalContainer;
	}

	public void createContent() {
		leftTableNameTree = new EditablePgFieldsSettingLeftTreePanel(createTreeSelectionHandler());
		HorizontalContainer contentContainer = new HorizontalContainer();
		contentContainer.add(leftTableNameTree);
		contentContainer.add(editorContainer);
		VerticalContainer verticalContainer = new VerticalContainer();
		verticalContainer.add(contentContainer);
		// saveButton must exist before it is added below and before setContentVisible touches it.
		createButton();
		verticalContainer.add(saveButton);
		contentWidget.setWidget(verticalContainer);
		// Content stays hidden until updateContent runs with a provider other than -1.
		setContentVisible(false);
	}

	private ValueChangeHandler<Long> createPartnerChangeHandler() {
		return new ValueChangeHandler<Long>() {
			@Override
			public void onValueChange(final ValueChangeEvent<Long> event) {
				messageArea.reset();
				// While the settings are still loading, the previous selection is put back, so no
				// half-filled maps are read.
				if (!settingsLoaded) {
					providerListBox.setSelectedItem(previousProviderId);
					return;
				}
				Long providerId = event.getValue();
				// A real provider with no entry in datas is not shown; the user is asked to create
				// its defaults first. The value -1 falls through to updateContent, which hides the
				// content.
				if (((event.getValue().longValue() != -1)) && datas.get(providerId) == null) {
					if (datas.get(providerId) == null) {
						String msg = constants.confirmCreateDefaultEditableSetting();
						CallbackAction okAction = new CallbackAction() {
							@Override
							public void doAction() {
								// previousProviderId only moves on OK; the data and editors for
								// the new provider appear once the save reply arrives.
								previousProviderId = event.getValue();
								save(providerId, "programLabel",
										defaultProgamSettingUIPairs,
										"scheduleLabel", defaultScheuleSettingUIParis);
							}
						};

						CallbackAction cancelAction = new CallbackAction() {
							@Override
							public void doAction() {
								// Cancel puts back the last accepted provider and redraws its
								// editor, or hides the content if that provider was -1.
								providerListBox.setSelectedItem(previousProviderId);
								updateContent();
							}
						};
						PopupBuilder.confirm(msg, okAction, cancelAction);
					}

					return;

				}
				// The provider either has settings or is -1; in both cases it is accepted and
				// displayed.
				previousProviderId = event.getValue();
				updateContent();
			}
		};
	}

	private void setContentVisible(boolean visible) {
		leftTableNameTree.setVisible(visible);
		editorContainer.setVisible(visible);
		saveButton.setVisible(visible);

	}

	/**
	 * Both tables are sent in one action. Local state changes only inside onSuccess, so datas and
	 * editors keep their old values until the server accepts the save.
	 */
	private void save(final Long providerId,
			final String programTable,
			final List<UiPair<String, Boolean>> programFieldSettings,
			final String scheudleTable,
			final List<UiPair<String, Boolean>> scheduleFieldSettings) {

		UpdateEditablePgFieldsAction updateAction = new UpdateEditablePgFieldsAction(providerId,
				programTable, programFieldSettings, scheudleTable, scheduleFieldSettings);

		rpc.executeImmediate(updateAction, new UIHandler<VoidResult>() {
			@Override
			public void onSuccess(VoidResult result) {
				ToastWindow.getInstance().prompt(constants.editablePgFieldsSettingSaved(),
						Level.INFO, 3000);
				// The submitted lists are turned back into maps, so the local entry matches what
				// was sent without reloading every provider.
				datas.put(providerId, convert(programTable, programFieldSettings, scheudleTable,
						scheduleFieldSettings));
				// New editor panels replace the old ones for this provider, which drops any
				// unsaved edits still held in them.
				editors.put(providerId, createEditors(providerId));
				updateContent();
			}
		});
	}

	/**
	 * Builds one provider's entry with exactly two tables, keyed by the given table names.
	 */
	private Map<String, Map<String, Boolean>> convert(String programTable,
			List<UiPair<String, Boolean>> programFieldSettings, String scheudleTable,
			List<UiPair<String, Boolean>> scheduleFieldSettings) {
		Map<String, Boolean> programFieldDatas = convert(programFieldSettings);
		Map<String, Boolean> scheduleFieldDatas = convert(scheduleFieldSettings);
		Map<String, Map<String, Boolean>> providerDatas = new HashMap<>();
		providerDatas.put(programTable, programFieldDatas);
		providerDatas.put(scheudleTable, scheduleFieldDatas);

		return providerDatas;
	}

	/**
	 * When a key appears twice in the list, the later pair overwrites the earlier one.
	 */
	private Map<String, Boolean> convert(List<UiPair<String, Boolean>> fieldSettings) {
		Map<String, Boolean> fieldDatas = new HashMap<>();
		for (UiPair<String, Boolean> pair : fieldSettings) {
			fieldDatas.put(pair.getKey(), pair.getValue());
		}

		return fieldDatas;
	}

	private SelectionHandler<TreeItem> createTreeSelectionHandler() {
		return new SelectionHandler<TreeItem>() {
			@Override
			public void onSelection(SelectionEvent<TreeItem> event) {
				messageArea.reset();
				// Switching tables swaps in the stored editor for that table, with the same
				// provider.
				updateContent();
			}
		};
	}

	private void createButton() {
		saveButton = ButtonFactory.createSaveImageButton(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The button is only visible when a provider other than -1 is selected and shown,
				// which relies on editors holding that provider.
				Long providerId = providerListBox.getSelectedItem();
				Map<String, EditablePgFieldsSettingEditorPanel> providerEditors
				= editors.get(providerId);

				// The keys "programLabel" and "scheduleLabel" must match the table names in the
				// provider's data, or get returns null.
				List<UiPair<String, Boolean>> programFieldSettings = providerEditors.get(
						"programLabel").getModels();
				List<UiPair<String, Boolean>> scheduleFieldSettings = providerEditors.get(
						"scheduleLabel").getModels();

				save(providerId, "programLabel", programFieldSettings,
						"scheduleLabel", scheduleFieldSettings);
			}
		});

		// This is undone by setContentVisible(false) at the end of createContent.
		saveButton.setVisible(true);
	}

	private void updateContent() {
		// The selected Long is unboxed here; -1 means no provider.
		long providerId = providerListBox.getSelectedItem();
		if (providerId == -1) {
			setContentVisible(false);
			return;
		} else {
			setContentVisible(true);
		}

		// The tree must have a selected item whose user object is a String table name found in the
		// editors map.
		TreeItem selectedTableItem = leftTableNameTree.getSelectedItem();

		String table = (String) selectedTableItem.getUserObject();
		EditablePgFieldsSettingEditorPanel editor = editors.get(providerId).get(table);
		editorContainer.clear();
		// The same stored panel is added again on every switch, so edits that have not been saved
		// stay visible across table and provider changes until a save rebuilds the panel.
		editorContainer.add(editor);
	}
}

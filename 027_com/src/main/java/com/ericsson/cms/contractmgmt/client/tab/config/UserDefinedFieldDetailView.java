/*
 * Builds the editing form for one user-defined field record and turns its contents back into that
 * record. The constructor fetches the list of field types, and only then does initForm lay out the
 * rows for name, type, required flag and order, plus rows that depend on the type. Two change
 * handlers, one for the field type and one for the fill type, remove and re-add the fill type,
 * min/max, default value and drop-down table rows, each tracked by a stored row index and a
 * has-flag. The save button validates through validateDefaultValue before passing the view to the
 * callback. commit writes the widgets' values into the record and sends currency or frequency
 * lists through their own service calls.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.HelpWidget;
import com.ericsson.cms.contractmgmt.client.customfield.CustomFieldValidator;
import com.ericsson.cms.contractmgmt.client.customfield.FieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNames;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ContractFormContainer;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency.CurrencyListTable;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.custom.CustomListTable;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.generic.GenericListTable;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Detail view for records keyed by Long; getRecord hands back the record given to the constructor,
 * and getWidget supplies the container that holds the form.
 */
public class UserDefinedFieldDetailView extends
		Composite implements
			DetailView<Long, UiUserDefinedFieldRecord> {

	private static final String PANEL_STYLE = "configuration-panel";
	private static final String ERROR_STYLE = "dataTypeError";
	private static final String REQUIRED_ROW_STYLE = "contract-requiredRow";

	/**
	 * Length bounds used when the min or max boxes are empty or unreadable; MAX_LENGTH also caps
	 * the default value text box and the default value length when no min/max rows are shown.
	 */
	private static final int MIN_LENGTH = 0;
	private static final int MAX_LENGTH = 50;
	/**
	 * Upper bound passed to the max-chars converter and its error tooltip.
	 */
	private static final int MAX_INT_VALUE = 50;
	/**
	 * Item values of the fill type list box; the fill type handler's switch cases 0 and 1 match
	 * them.
	 */
	private static final long FREE_TYPE = 0L;
	private static final long DROP_DOWN = 1L;

	private final UiUserDefinedFieldRecord record;
	private final VerticalContainer mainContainer;
	private final ContractComponentConstants constants = GWT
			.create(ContractComponentConstants.class);
	private final ContractComponentMessages messages = GWT
			.create(ContractComponentMessages.class);
	private final ContractFormContainer formContainer = new ContractFormContainer(
			HasHorizontalAlignment.ALIGN_LEFT);
	private final TextBoxWidget nameTextBox = new TextBoxWidget();
	private TypedListBoxWidget<Long> fieldTypeListBox;
	private RadioButtonWidget requiredYes;
	private RadioButtonWidget requiredNo;
	/**
	 * Replaced each time a default value row is built, so it always refers to the widget in the
	 * latest such row.
	 */
	private DataTypeWidget<?> defaultValueWidget = null;
	private TypedTextBoxWidget<Integer> maxCharsTextBox;
	private TypedTextBoxWidget<Integer> minCharsTextBox;
	private TypedTextBoxWidget<Integer> orderTextBox;
	/**
	 * Row indices returned by formContainer.addRow; each is only meaningful while its matching
	 * has-flag below is true.
	 */
	private int fillTypeRow;
	private int minCharsRow;
	private int maxCharsRow;
	private int dropDownTableRow;
	private int defaultValueRow;
	/**
	 * Each flag records whether its row or rows are currently in the form, so the handlers remove
	 * only rows that exist.
	 */
	private boolean hasFillType = false;
	private boolean hasValidation = false;
	private boolean hasDropDownTable = false;
	private boolean hasDefaultValueRow = false;
	/**
	 * Set by the last frequency or currency load; when true, commit skips saving that list.
	 */
	private boolean listLoadFailed = false;

	private ButtonWidget saveButton;
	/**
	 * Null whenever no fill type row is shown; code that reads it checks for null and treats that
	 * as free type.
	 */
	private TypedListBoxWidget<Long> fillTypeListBox = null;
	/**
	 * Filled once by the constructor's callback before initForm reads it to build the field type
	 * list box.
	 */
	private final List<UiKeyName> fieldTypes = new ArrayList<UiKeyName>();
	private final IContractManagerDropDownServiceAsync contractManagerDropDownService = (IContractManagerDropDownServiceAsync) GWT
			.create(IContractManagerDropDownService.class);
	private final UserDefinedFieldListPanel parentPanel;
	/**
	 * Only the panel matching the current type is created, by addDropDownTable; the others stay
	 * null.
	 */
	private CustomListTable customListPanel = null;
	private GenericListTable frequencyListPanel = null;
	private CurrencyListTable currencyListPanel = null;
	private final DefaultValueWidgetFactory dvFactory = new DefaultValueWidgetFactory();

	/**
	 * Instantiates a new user defined field detail view.
	 * 
	 * @param parentPanel
	 *            the parent panel
	 * @param record
	 *            the record
	 * @param callback
	 *            the detail view callback
	 */
	public UserDefinedFieldDetailView(final UserDefinedFieldListPanel parentPanel,
			final UiUserDefinedFieldRecord record,final DetailViewCallback<Long, UiUserDefinedFieldRecord> callback) {
		this.parentPanel = parentPanel;
		this.record = record;
		mainContainer = new VerticalContainer();
		mainContainer.setStyleName(PANEL_STYLE);
		// The form is only built once the field type list arrives. If the call fails, nothing is
		// added and an error message is shown.
		contractManagerDropDownService.getFieldTypeKeyNameList(new NeptuneAsyncCallback<List<UiKeyName>>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				parentPanel.getErrorPanel().showMessage(caught.getLocalizedMessage());
			}

			@Override
			public void onNeptuneSuccess(List<UiKeyName> result) {
				fieldTypes.addAll(result);
				initForm(record, callback);
			}
		});
		
	}

	/**
	 * Rows are added in a fixed order: name, field type, required, order, then fill type and
	 * min/max for text types, then the default value row or the drop-down table, then the buttons.
	 * The stored row indices of the later rows depend on this order.
	 */
	private void initForm(final UiUserDefinedFieldRecord record,final DetailViewCallback<Long, UiUserDefinedFieldRecord> callback) {
		final UiUserDefinedField field = record.getUserDefinedField();

		nameTextBox.setText(field.getLabel());
		formContainer.addRow(constants.configurationNameColumn(), nameTextBox, true);

		fieldTypeListBox = new TypedListBoxWidget<Long>((IValueConverter) new IntegerConverter());
		fieldTypeListBox.addValueChangeHandler(new ValueChangeHandler<Long>() {

			@Override
			public void onValueChange(ValueChangeEvent<Long> event) {
				// -1 stands for the blank entry, whose value is null; it skips the drop-down table
				// step below.
				int value = -1;

				if (event.getValue() != null) {
					value = event.getValue().intValue();
				}

				// Dependent rows are removed last-added first: drop-down table, default value,
				// min/max, fill type. This is the reverse of how they were added, the same order
				// removeValidationRows uses.
				if (hasDropDownTable) {
					formContainer.removeRow(dropDownTableRow);
					hasDropDownTable = false;
				}

				if (hasDefaultValueRow) {
					formContainer.removeRow(defaultValueRow);
					hasDefaultValueRow = false;
				}

				if (hasValidation) {
					removeValidationRows();
				}

				if (hasFillType) {
					formContainer.removeRow(fillTypeRow);
					hasFillType = false;
					fillTypeListBox = null;
				}

				// The selected key is compared with FieldTypeEnum ordinals and later used to index
				// FieldTypeEnum.values(), so each list key must be an ordinal of that enum.
				if ((value == FieldTypeEnum.Alphanumeric.ordinal() || value == FieldTypeEnum.Text
						.ordinal())) {
					addFillTypeRow(field.getIdUserDefinedField() != null);
					addValidationRows();
				}
				else if ((value == FieldTypeEnum.Frequency.ordinal() || value == FieldTypeEnum.Currency
						.ordinal())) {
					// Frequency and currency values can only come from a list, so fill type is
					// fixed to drop-down and cannot be changed.
					addFillTypeRow(field.getIdUserDefinedField() != null);
					if (fillTypeListBox != null) {
						fillTypeListBox.setValue(DROP_DOWN);
						fillTypeListBox.setEnabled(false);
					}
				}
				// For types other than frequency, currency or a drop-down text type,
				// addDropDownTable only adds a plain default value row.
				if (value >= 0) {
					addDropDownTable(FieldTypeEnum.values()[value]);
				}
			}
		});

		// The blank first entry maps to null; with it selected, the save handler skips
		// validateDefaultValue and refuses to save.
		fieldTypeListBox.addItem("", null);

		for (final UiKeyName keyName : fieldTypes) {
			fieldTypeListBox.addItem(keyName.getName(), keyName.getKey());
		}

		if (field.getType() != null) {
			fieldTypeListBox.setValue((long) field.getType().ordinal());
		}
		
		// A field that already has an id keeps its type; only new fields can pick one.
		if (field.getIdUserDefinedField() != null) {
			fieldTypeListBox.setEnabled(false);
		}
		formContainer.addRow(constants.configurationFieldTypeColumn(), fieldTypeListBox, true);

		requiredYes = new RadioButtonWidget("required", constants.yes());
		requiredNo = new RadioButtonWidget("required", constants.no());

		// A null required flag counts as not required, so the No button is selected.
		final boolean req = field.isRequired() != null ? field.isRequired() : false;
		final HorizontalContainer requiredContainer = createRadioContainer(requiredYes,
				requiredNo, req ? requiredYes : requiredNo);
		formContainer.addRow(constants.configurationRequiredColumn(), requiredContainer);

		// Order is optional here; updateUiUserdefinedField falls back to 1 when the box is empty
		// or not a number.
		orderTextBox = new TypedTextBoxWidget<Integer>(new PositiveIntegerConverter());
		orderTextBox.setValue(field.getOrder());
		orderTextBox.setErrorToolTip(messages.positiveNumberValidationErrorTooltip());

		formContainer.addRow(constants.configurationOrderColumn(), orderTextBox);

		// Rebuilds the rows for the stored type. A text field stored as drop-down gets no min/max
		// rows, and a free type one gets them with its stored limits.
		if (FieldTypeEnum.Alphanumeric.equals(field.getType())
				|| FieldTypeEnum.Text.equals(field.getType())) {
			addFillTypeRow(field.getIdUserDefinedField() != null);
			if (field.isDropDown()) {
				if (fillTypeListBox != null) {
					fillTypeListBox.setValue(DROP_DOWN);
				}
			} else {
				if (fillTypeListBox != null) {
					fillTypeListBox.setValue(FREE_TYPE);
				}
				addValidationRows();
			}
		} else if ((FieldTypeEnum.Currency.equals(field.getType()) || FieldTypeEnum.Frequency
				.equals(field.getType()))) {
			addFillTypeRow(field.getIdUserDefinedField() != null);
			if (fillTypeListBox != null) {
				fillTypeListBox.setValue(DROP_DOWN);
				fillTypeListBox.setEnabled(false);
			}
		}

		// A drop-down field gets its list table, and its default value row is built from the list
		// items; any other field gets a default value widget built right here.
		if ((field.isDropDown() != null && field.isDropDown())) {
			if (fillTypeListBox != null) {
			fillTypeListBox.setValue(DROP_DOWN);
			}
			addDropDownTable(field.getType());

		} else {
			// A new field with no type yet gets a text default widget; its length limit comes from
			// the stored max chars, else 50.
			defaultValueWidget =
					dvFactory.createDefaultValueWidget(
							field.getType() == null ? FieldTypeEnum.Text : field.getType(),
							fillTypeListBox == null ? false : fillTypeListBox.getValue() == DROP_DOWN, null, null,
							field.getMaxChars() == null ? MAX_LENGTH : field.getMaxChars());
			if (field.getDefaultValue() != null) {
				defaultValueWidget.setTextValue(field.getDefaultValue());
			}
			// Whatever max chars the field has, the default value text box never accepts more than
			// 50 characters.
			if (defaultValueWidget instanceof TypedTextBoxWidget<?>) {
				((TypedTextBoxWidget<?>) defaultValueWidget).setMaxLength(MAX_LENGTH);
			}
			defaultValueRow =
					formContainer.addRow(constants.configurationDefaultValueColumn(),
							defaultValueWidget);
			hasDefaultValueRow = true;
		}

		saveButton = new ButtonWidget(constants.saveButtonName(), new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				parentPanel.clearMessages();

				final List<String> validationMessages = new ArrayList<String>();

				// This header is always the first entry, so it only reaches the error panel
				// together with at least one specific message added by the checks.
				validationMessages
						.add("User defined field has errors - hover over highlighted fields to identify and correct.");

				// Both checks run even if the first one fails, once a type is chosen, so every
				// error message is collected in a single pass.
				boolean isFormValid = formContainer.validate();
				boolean isDefaultValueValid = fieldTypeListBox.getValue() != null
						&& validateDefaultValue(validationMessages);
				if (!isFormValid || !isDefaultValueValid) {
					for (String message : validationMessages) {
						parentPanel.getErrorPanel().addMessage(message);
					}
				} else {
					// Reached only when the form rows and the default value both pass.
					callback.save(UserDefinedFieldDetailView.this);
				}
			}
		});
		saveButton.removeStyleName("gwt-Button");
		saveButton.addStyleName("ebBtn");
		saveButton.addStyleName("ebBtn_color_green");
		saveButton.addStyleName("save_button_icon");
		formContainer.addButton(saveButton);

		ButtonWidget cancelButton = new ButtonWidget(constants.cancelButtonName(), new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				parentPanel.clearMessages();
				callback.cancel(UserDefinedFieldDetailView.this);
			}
		});

		cancelButton.removeStyleName("gwt-Button");
		cancelButton.addStyleName("ebBtn");
		formContainer.addButton(cancelButton);
		formContainer.AddButtonPanelStyleName("cms_button_container");
		// Must run after saveButton is created, because it sets that button's visibility.
		updateWidgetsAccess();
	}

	/**
	 * Builds the default value widget from the current fill type; for a drop-down it offers the
	 * given list items and preselects the stored default value. The widget is wrapped in a
	 * container and its row index is recorded.
	 */
	private void addDefaultValueRow(FieldTypeEnum fieldType, List<UiKeyName> uiKeyNamesList) {
		
		boolean isDropDown = fillTypeListBox == null ? false : fillTypeListBox.getValue() == DROP_DOWN;
		
		defaultValueWidget = dvFactory.createDefaultValueWidget(fieldType, 
				isDropDown, uiKeyNamesList, record.getUserDefinedField().getDefaultValue(), null);
        if (defaultValueWidget instanceof TypedTextBoxWidget<?>) {
            ((TypedTextBoxWidget<?>) defaultValueWidget).setMaxLength(MAX_LENGTH);
        }   
		HorizontalContainer defaultRow = new HorizontalContainer();
		defaultRow.add(defaultValueWidget);
		// Drop-down choices other than date, number and percentage get a help note next to the
		// widget.
		if (isDropDown && !FieldTypeEnum.Date.equals(fieldType)
				&& !FieldTypeEnum.Number.equals(fieldType)
				&& !FieldTypeEnum.Percentage.equals(fieldType)) {			
			addSpace(defaultRow);
			defaultRow.add(new HelpWidget(messages.dropDownSelectionAfterSave()));
		}
		defaultRow.addStyleName("nwt-FormContainer-value-default-value");
		defaultValueRow =
				formContainer.addRow(constants.configurationDefaultValueColumn(), defaultRow);
		hasDefaultValueRow = true;
	}

	/**
	 * Appends an empty label in a cell 10 wide, used as a gap between widgets.
	 */
	private void addSpace(HorizontalContainer container) {
		if (container != null) {
			HorizontalPanel space = new HorizontalPanel();
			LabelWidget label = new LabelWidget();
			space.add(label);
			space.setCellWidth(label, "10");
			container.add(space);
		}		
	}

	/**
	 * Frequency and Currency load their values asynchronously. Their default value and table rows
	 * are added in the callback, on failure as well as on success; on failure the error is shown,
	 * the list stays empty and is not saved.
	 */
	private void addDropDownTable(final FieldTypeEnum type) {
		// The same list is passed to the default value widget and, for custom lists, to the table,
		// so both show the same items.
		final List<UiKeyName> uiKeyNamesList = new ArrayList<UiKeyName>();
		final BusyIndicator busyIndicator = new BusyIndicator();
		
		if (FieldTypeEnum.Frequency.equals(type)) {
			frequencyListPanel =
					new GenericListTable(constants.frequency(), constants.frequency(), true);
			frequencyListPanel.createTable();
			busyIndicator.center();
			// The busy indicator stays centred until either callback hides it.
			contractManagerDropDownService.getGenericDropDownKeyNameList(0, 0, null,
					true, ConfigurableFieldTypeEnum.Frequency, new NeptuneAsyncCallback<UiKeyNames>() {

						public void onNeptuneFailure(Throwable caught) {
							busyIndicator.hide();
							listLoadFailed = true;
							saveFailed(caught);
							// The default value row is replaced before the table is added, so the
							// default value sits above the list table.
							replaceDefaultValueRow(type, uiKeyNamesList);
							addFrequencyList();
						}

						public void onNeptuneSuccess(UiKeyNames result) {
							listLoadFailed = false;
							uiKeyNamesList.addAll(result.getRecords());
							frequencyListPanel.setRecordList(result.getRecords());
							busyIndicator.hide();
							replaceDefaultValueRow(type, uiKeyNamesList);
							addFrequencyList();
						}
					});
		} else if (FieldTypeEnum.Currency.equals(type)) {
			currencyListPanel =
					new CurrencyListTable(constants.currencyTableHeader(), constants
							.currency(), true);
			currencyListPanel.createTable();
			busyIndicator.center();
			contractManagerDropDownService.getCurrencies(new NeptuneAsyncCallback<List<UiCurrency>>() {

						public void onNeptuneFailure(Throwable caught) {
							busyIndicator.hide();
							listLoadFailed = true;
							saveFailed(caught);
							replaceDefaultValueRow(type, uiKeyNamesList);
							addCurrencyList();
						}

						public void onNeptuneSuccess(List<UiCurrency> result) {
							listLoadFailed = false;
							for (UiCurrency currency: result) {
								// Each currency becomes a key/name pair whose label joins name and
								// symbol, e.g. name Euro and symbol € give "Euro (€)".
								UiKeyName keyName = new UiKeyName(currency.getKey());
								keyName.setName(currency.getName() + " (" + currency.getSymbol()
										+ ")");
								uiKeyNamesList.add(keyName);
							}
							busyIndicator.hide();
							replaceDefaultValueRow(type, uiKeyNamesList);
							currencyListPanel.setRecordList(result);
							addCurrencyList();
						}
					});
		} else if ((FieldTypeEnum.Alphanumeric.equals(type) || FieldTypeEnum.Text.equals(type))
				&& fillTypeListBox != null && fillTypeListBox.getValue() == DROP_DOWN) {
			// Custom list items come from the record's stored key names; no service call is made,
			// so the rows are added at once.
			uiKeyNamesList.addAll(record.getUserDefinedField().getKeyNames());
			customListPanel =
					new CustomListTable(uiKeyNamesList, constants.dropDownListHeading(),
							constants.recordDisplayName());
			customListPanel.createTable();
			addDefaultValueRow(type, uiKeyNamesList);
			dropDownTableRow = formContainer.addRow("", customListPanel);
			hasDropDownTable = true;
		} else {
			// Every other case, including a null type, gets a plain default value row without list
			// items.
			addDefaultValueRow(type, null);
		}
	}
	
	/**
	 * Removes the current default value row, if any, before adding a new one, so there is never
	 * more than one.
	 */
	private void replaceDefaultValueRow(FieldTypeEnum type, List<UiKeyName> uiKeyNamesList) {
		if (hasDefaultValueRow) {
			formContainer.removeRow(defaultValueRow);
			hasDefaultValueRow = false;
		}
		addDefaultValueRow(type, uiKeyNamesList);
	}

	/**
	 * Records the table's row index and flag so a later type or fill type change can remove it.
	 */
	private void addFrequencyList() {
		dropDownTableRow = formContainer.addRow("", frequencyListPanel);
		hasDropDownTable = true;
	}

	private void addCurrencyList() {
		dropDownTableRow = formContainer.addRow("", currencyListPanel);
		hasDropDownTable = true;
	}

	/**
	 * Adds the min and max rows, filled from the record's stored limits when present, and sets
	 * hasValidation so they are removed on the next change.
	 */
	private void addValidationRows() {
		minCharsTextBox = new TypedTextBoxWidget<Integer>(new PositiveIntegerConverter());
		Integer minChars = record.getUserDefinedField().getMinChars();
		if (minChars != null) {
			minCharsTextBox.setValue(minChars);
		}
		minCharsTextBox.setErrorToolTip(messages.positiveNumberValidationErrorTooltip());
		minCharsRow =
				formContainer.addRow(constants.configurationMinCharsColumn(), minCharsTextBox);
		maxCharsTextBox =
				new TypedTextBoxWidget<Integer>(new PositiveIntegerConverter(MAX_INT_VALUE));
		Integer maxChars = record.getUserDefinedField().getMaxChars();
		if (maxChars != null) {
			maxCharsTextBox.setValue(maxChars);
		}
		// Two characters are enough for any value up to 50.
		maxCharsTextBox.setMaxLength(2);
		maxCharsTextBox.setErrorToolTip(messages.maxCharsValidationErrorTooltip(MAX_INT_VALUE));
		maxCharsRow =
				formContainer.addRow(constants.configurationMaxCharsColumn(), maxCharsTextBox);
		hasValidation = true;
	}

	/**
	 * Removes max before min, the reverse of the order in which they were added.
	 */
	private void removeValidationRows() {
		formContainer.removeRow(maxCharsRow);
		formContainer.removeRow(minCharsRow);
		hasValidation = false;
	}

	/**
	 * Creates a new fill type list box each call and stores it in fillTypeListBox; isEditing
	 * disables it so an existing field keeps its fill type.
	 */
	private void addFillTypeRow(boolean isEditing) {
		fillTypeListBox = new TypedListBoxWidget<Long>((IValueConverter) new IntegerConverter());
		fillTypeListBox.setEnabled(!isEditing);
		fillTypeListBox.addItem(constants.freeType(), FREE_TYPE);
		fillTypeListBox.addItem(constants.dropDown(), DROP_DOWN);
		fillTypeListBox.addValueChangeHandler(new ValueChangeHandler<Long>() {

			@Override
			public void onValueChange(ValueChangeEvent<Long> event) {
				// Switching to free type brings back min/max and a plain default value row.
				// Switching to drop-down drops them and builds the list table for the selected
				// field type.
				switch (event.getValue().intValue()) {
					case 0: // Free Type
						if (hasDropDownTable) {
							formContainer.removeRow(dropDownTableRow);
							hasDropDownTable = false;
							if (hasDefaultValueRow) {
								formContainer.removeRow(defaultValueRow);
								hasDefaultValueRow = false;
							}
						}
						// Both branches index FieldTypeEnum.values() with the field type value, so
						// they rely on a type being selected.
						addValidationRows();
						addDefaultValueRow(
								FieldTypeEnum.values()[fieldTypeListBox.getValue().intValue()],
								null);
						break;
					case 1: // Drop Down
						if (hasDefaultValueRow) {
							formContainer.removeRow(defaultValueRow);
							hasDefaultValueRow = false;
						}
						// Drop-down fields carry no min/max limits.
						removeValidationRows();
						if (fieldTypeListBox.getValue() != null) {
							addDropDownTable(FieldTypeEnum.values()[fieldTypeListBox.getValue()
									.intValue()]);
						}
						break;
					default:
				}
			}
		});
		fillTypeRow = formContainer.addRow(constants.configurationFillTypeColumn(), fillTypeListBox);
		hasFillType = true;
	}

	/**
	 * Both buttons are built with the group name "required", so selecting one clears the other.
	 * The third argument is the one selected at start, and a 10px gap separates the two.
	 */
	private HorizontalContainer createRadioContainer(final RadioButtonWidget radio1,
			final RadioButtonWidget radio2, RadioButtonWidget requiredRadio) {

		HorizontalContainer container = new HorizontalContainer();
		container.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		container.addStyleName(REQUIRED_ROW_STYLE);
		container.add(radio1);
		HorizontalPanel space = new HorizontalPanel();
		LabelWidget label = new LabelWidget();
		space.add(label);
		space.setCellWidth(label, "10px");
		container.add(space);
		requiredRadio.setValue(true);
		container.add(radio2);

		return container;
	}

	/**
	 * Returns false and adds messages for each failed check; all checks run so every problem is
	 * reported at once.
	 */
	private boolean validateDefaultValue(List<String> validationMessages) {
		boolean isValid = true;
		// Copies the current widget values into the record's field first, so the validator sees
		// the edited values. The record's field is changed even when validation fails.
		UiUserDefinedField field = updateUiUserdefinedField();
		CustomFieldValidator.validate(defaultValueWidget, field);
		// Catches values the widget cannot convert or that the validator flagged; the widget's
		// tooltip text is appended to the message.
		if (!defaultValueWidget.isValidValue() || defaultValueWidget.hasValidationError()) {

			String tooltip = defaultValueWidget.getToolTip();
			if (tooltip == null) {
				tooltip = "";
			}
			validationMessages.add(messages
					.invalidFieldValue(constants.configurationDefaultValueColumn()) + tooltip);
			isValid = false;
		}

		String defaultString = "";

		if (defaultValueWidget.getTextValue() != null) {
			defaultString = defaultValueWidget.getTextValue().trim();
		}

		// With Required set to Yes, a blank or all-space default value is an error.
		if (requiredYes.getValue() && defaultString.equals("")) {
			markRequiredError(defaultValueWidget);
			validationMessages.add(messages.defaultValueRequired());
			isValid = false;
		}

		// Format checks apply only to a non-empty default value; an empty one passes here.
		if ((defaultString != null && !defaultString.isEmpty())) {
			// check the default value format for date, number and percentage types
			FieldTypeEnum type =
					FieldTypeEnum.values()[fieldTypeListBox.getValue().intValue()];

			if (fieldTypeListBox != null) {
				switch (type) {
					case Date:
						if (!defaultString.isEmpty()) {
							final DateTimeFormat dateFormatter =
									DateTimeFormat.getFormat(constants.dateFormat());
							try {
								// Strict parsing against the configured date format; any parse
								// exception counts as a wrong format.
								dateFormatter.parseStrict(defaultString);
							} catch (Exception e) {
								validationMessages.add(messages
										.defaultValueDateFormat(constants.dateFormat()));
								isValid = false;
							}
						}

						break;
					case Number:
						try {
							// Only whole numbers within the long range pass; "12.5" or "1e3" fail.
							Long.parseLong(defaultString);
						} catch (Exception e) {
							validationMessages.add(messages
									.defaultValueNotNumber(Long.MAX_VALUE));
							isValid = false;
						}
						break;
					case Percentage:
						try {
							// Must parse as a float within 0 to 100 inclusive, e.g. "150" gives
							// the between-0-and-100 message and "abc" the not-a-percentage
							// message.
							Float value = Float.parseFloat(defaultString);
							if (value < 0 || value > 100) {
								validationMessages.add(messages.defaultValueBetween0And100());
								isValid = false;
							}
						} catch (Exception e) {
							validationMessages.add(messages.defaultValueNotPercentage());
							isValid = false;
						}
						break;
					default:
						break;
				}
			}
		}
		if (hasValidation) {
			// Empty min and max boxes fall back to 0 and 50. Non-numeric text falls back to
			// them as well.
			int minLength =
					minCharsTextBox != null && minCharsTextBox.getText().trim().length() > 0
							? parseOrDefault(minCharsTextBox.getText(), MIN_LENGTH) : MIN_LENGTH;
			int maxLength =
					maxCharsTextBox != null && maxCharsTextBox.getText().trim().length() > 0
							? parseOrDefault(maxCharsTextBox.getText(), MAX_LENGTH) : MAX_LENGTH;

			// A max of 0 or below the min is rejected before the length checks; e.g. min 5 and max
			// 3 gives the max-greater-than-min message.
			if (maxLength < minLength || maxLength == MIN_LENGTH) {
				validationMessages.add(messages.maxGreaterThanMin(maxLength, minLength));
				isValid = false;
			} else {
				// With min 3 and max 10, "ab" (length 2) fails the min check and "abcdefghijk"
				// (length 11) fails the max check.
				if (defaultString.length() < minLength) {
					validationMessages.add(messages.defaultValueMinLength(minLength));
					isValid = false;
				}

				if (defaultString.length() > maxLength) {
					validationMessages.add(messages.defaultValueMaxLength(maxLength));
					isValid = false;
				}
			}
		} else {
			// Without min/max rows the default value is limited to 50 characters.
			if (defaultString.length() > MAX_LENGTH) {
				validationMessages.add(messages.defaultValueMaxLength(MAX_LENGTH));
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Data type widgets show the required error only if their value is otherwise valid, so an
	 * existing conversion error is left in place. Other widgets get the error style and the
	 * message as their title.
	 */
	private void markRequiredError(Widget widget) {
		if (widget instanceof DataTypeWidget<?>) {
			DataTypeWidget<?> dataTypeWidget = (DataTypeWidget<?>) widget;
			if (dataTypeWidget.isValidValue()) {
				dataTypeWidget.showValidationError(messages
						.fieldRequiredValidationErrorTooltip());
			}
		} else {
			widget.addStyleDependentName(ERROR_STYLE);
			widget.setTitle(messages.fieldRequiredValidationErrorTooltip());
		}
	}

	/**
	 * Returns the same record instance that commit updates.
	 */
	@Override
	public UiUserDefinedFieldRecord getRecord() {
		return record;
	}

	/**
	 * Only reapplies the name box and save button access rules; the form widgets keep their
	 * current values.
	 */
	@Override
	public void revert() {
		updateWidgetsAccess();
	}

	@Override
	public String getStyleName() {
		return null;
	}

	/**
	 * Adds the form to the main container on each call. The form's rows may still be filling in,
	 * since initForm waits for the field type list.
	 */
	@Override
	public Widget getWidget() {
		mainContainer.add(formContainer);
		return mainContainer;
	}

	@Override
	public void release() {
	}

	/**
	 * A record with no key is treated as new: the name stays editable, and the save button needs
	 * the create right instead of the modify right.
	 */
	private void updateWidgetsAccess() {
		final boolean isCreating = record.getKey() == null;

		nameTextBox.setReadOnly(!isCreating);
		saveButton.setVisible(saveButtonIsVisible(isCreating));

	}

	private boolean saveButtonIsVisible(boolean isCreating) {
		final boolean visible =
				(isCreating && ClientAuthorizationManager
						.isAuthorized(new String[] {"ContractManager_Create"}))
						|| (!isCreating && ClientAuthorizationManager
								.isAuthorized(new String[] {"ContractManager_Modify"}));
		return visible;
	}

	@Override
	public void commit() {
		// Writes the current widget values into the record's field and sets it back on the record
		// before any list is saved.
		final UiUserDefinedField f = updateUiUserdefinedField();
		record.setUserDefinedField(f);
		
		// The currency and frequency lists are saved through their own service calls. These calls
		// are not waited for, and the record is updated before they finish. A list that failed to
		// load is not saved, as saving it would replace the stored values with an empty list.
		if (FieldTypeEnum.Currency.equals(record.getUserDefinedField().getType()) && !listLoadFailed) {
			// Currency and frequency lists are sent as collapsed lists from their tables. A
			// failure is reported through saveFailed, but the record keeps the values already
			// written.
			List<UiCurrency> currencyList = currencyListPanel.getCollapsedRecordList();
			contractManagerDropDownService.saveCurrencyList(currencyList,
					new NeptuneAsyncCallback<Void>() {
						@Override
						public void onNeptuneSuccess(final Void v) {
						}

						@Override
						public void onNeptuneFailure(final Throwable t) {
							saveFailed(t);
						}
					});
		}
		else if (FieldTypeEnum.Frequency.equals(record.getUserDefinedField().getType()) && !listLoadFailed) {
			List<UiKeyName> keyList = frequencyListPanel.getCollapsedRecordList();
			contractManagerDropDownService.saveGenericDropDownKeyList(keyList, ConfigurableFieldTypeEnum.Frequency,
					new NeptuneAsyncCallback<Void>() {
						@Override
						public void onNeptuneSuccess(final Void v) {
							// Only the frequency save reports success; the currency save's success
							// callback does nothing.
							parentPanel.getSuccessPanel().showMessage("SUCCESS!");										
						}

						@Override
						public void onNeptuneFailure(final Throwable t) {
							saveFailed(t);
						}
					});
		}
		else if ((FieldTypeEnum.Alphanumeric.equals(record.getUserDefinedField().getType())
				|| FieldTypeEnum.Text.equals(record.getUserDefinedField().getType()))
				&& customListPanel != null){
			List<UiKeyName> keyList = customListPanel.getCollapsedRecordList();
			// Copying into a set drops items that are equal to one another before they are stored
			// on the field.
			Set<UiKeyName> keySet =
					new HashSet<UiKeyName>(keyList);
			record.getUserDefinedField().setKeyNames(keySet);
		}
	}

	/**
	 * Reads every widget into the record's own field object and returns that same object;
	 * validateDefaultValue and commit both use it.
	 */
	private UiUserDefinedField updateUiUserdefinedField() {
		final UiUserDefinedField f = record.getUserDefinedField();
		f.setLabel(nameTextBox.getText().trim());
		// Unboxes the selected type, so a type must be selected before this is called.
		f.setType(FieldTypeEnum.values()[fieldTypeListBox.getValue().intValue()]);
		f.setRequired(requiredYes.getValue());
		f.setDefaultValue(defaultValueWidget.getTextValue() != null ? defaultValueWidget
				.getTextValue().trim() : null);
		// The order falls back to 1 when the box is empty or unreadable, e.g. "abc" stores 1 and "
		// 4 " stores 4.
		f.setOrder(orderTextBox.getText() != null && orderTextBox.getText().trim().length() > 0
				? parseOrDefault(orderTextBox.getText(), 1) : 1);
		f.setDropDown(fillTypeListBox != null ? fillTypeListBox.getValue() == DROP_DOWN: false);
		// Min and max are stored as null when their box is absent, empty or not a number.
		f.setMaxChars(maxCharsTextBox != null && maxCharsTextBox.getText().trim().length() > 0
				? parseOrDefault(maxCharsTextBox.getText(), null) : null);
		f.setMinChars(minCharsTextBox != null && minCharsTextBox.getText().trim().length() > 0
				? parseOrDefault(minCharsTextBox.getText(), null) : null);		
		// Key names change only while a table is shown: custom lists store their rows, and
		// frequency or currency fields store null because their lists are saved separately.
		if (hasDropDownTable) {
			if (customListPanel != null) {
				Set<UiKeyName> keySet =
						new HashSet<UiKeyName>(customListPanel.getRecords());
				f.setKeyNames(keySet);
			} else {
				f.setKeyNames(null);
			}
		}
		return f;
	}

	/**
	 * Parses trimmed text as an Integer, e.g. " 7 " gives 7; text that cannot be parsed, e.g.
	 * "7a", returns the fallback, which may be null.
	 */
	private Integer parseOrDefault(String text, Integer fallback) {
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Reports load and save failures in the parent's error panel.
	 */
	@Override
	public void saveFailed(final Throwable throwable) {
		// A validation exception has each of its messages added one by one, and returns early so
		// the generic message is not also shown.
		if (throwable instanceof ValidationException) {
			ValidationException ve = (ValidationException) throwable;
 
			for (String message : ve.getValidationMessages()) {
				parentPanel.getErrorPanel().addMessage(message);
			}

			return;
		}
		
		// Any other error is shown through its localized message.
		parentPanel.getErrorPanel().showMessage(throwable.getLocalizedMessage());
	}


	/**
	 * Adds no behaviour beyond the superclass's unload.
	 */
	@Override
	protected void onUnload() {
		super.onUnload();
	}
}

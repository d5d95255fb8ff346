/*
 * Builds and runs the editor form for one user-defined contract field: its name, type, required
 * flag, order, fill type, length limits, default value and an optional list of drop-down values.
 * The constructor asks the drop-down service for the field type names, and only once they arrive
 * does initForm add rows to formContainer. After that, the type list box and the fill-type radio
 * buttons add and remove rows while the form is open. Each optional row's index is kept in a
 * field, next to a has-flag that says whether the row is currently shown. Save checks the form and
 * the default value before calling the detail-view callback, and commit copies the widget values
 * back into the record.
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
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency.CurrencyListPanel;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.custom.CustomListPanel;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.generic.GenericListPanel;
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
import java.util.List;

/**
 * Detail view shown for a record keyed by Long. Rows that depend on the chosen type are tracked in
 * pairs: a row index and a has-flag. The flag must be checked before the index is passed to
 * removeRow.
 */
public class UserDefinedFieldDetailView extends Composite implements DetailView<Long, UiUserDefinedFieldRecord> {

    /**
     * CSS class put on the outer vertical container.
     */
    private static final String PANEL_STYLE = "configuration-panel";

    /**
     * Dependent style name added to a widget that fails the required check but is not a
     * DataTypeWidget.
     */
    private static final String ERROR_STYLE = "dataTypeError";
    /**
     * Minimum default-value length used when the min-chars box is blank or cannot be parsed.
     */
    private static final int MIN_LENGTH = 0;
    /**
     * Default-value length limit. It is the fallback maximum in free-type validation, the cap when
     * no validation rows are shown, and the text box max length.
     */
    private static final int MAX_LENGTH = 50;
    /**
     * Upper bound given to the max-chars converter and its tooltip. It is also the max-chars value
     * passed to the default widget factory when the field has none.
     */
    private static final int MAX_INT_VALUE = 50;

    /**
     * Record being edited. A null key means a new field; a non-null key means an existing one.
     */
    private UiUserDefinedFieldRecord record;
    private VerticalContainer mainContainer;

    private ContractComponentConstants constants = GWT
        .create(ContractComponentConstants.class);
    private ContractComponentMessages messages = GWT
        .create(ContractComponentMessages.class);

    private final ContractFormContainer formContainer = new ContractFormContainer(
        HasHorizontalAlignment.ALIGN_LEFT);

    private TextBoxWidget nameTextBox = new TextBoxWidget();

    private TypedListBoxWidget<Long> fieldTypeListBox;

    private RadioButtonWidget requiredYes;
    private RadioButtonWidget requiredNo;

    /**
     * Current default-value editor. It is replaced each time the default row is rebuilt, so
     * validation and commit always read the latest one.
     */
    private DataTypeWidget<?> defaultValueWidget = null;
    /**
     * The fill-type radio buttons stay null until addFillTypeRow runs. Code that reads dropDown
     * therefore checks it for null first.
     */
    private RadioButtonWidget dropDown;
    private RadioButtonWidget freeType;
    /**
     * The min and max boxes keep their last widgets even after the validation rows are removed.
     * updateUiUserdefinedField reads them whenever they are non-null.
     */
    private TypedTextBoxWidget<Integer> maxCharsTextBox;
    private TypedTextBoxWidget<Integer> minCharsTextBox;
    private TypedTextBoxWidget<Integer> orderTextBox;

    /**
     * Row indices returned by formContainer.addRow. Each one is meaningful only while its matching
     * has-flag below is true.
     */
    private int fillTypeRow;
    private int minCharsRow;
    private int maxCharsRow;
    private int dropDownTableRow;
    private int defaultValueRow;

    /**
     * hasValidation doubles as the marker for free-type mode. The fill-type handlers test it to
     * decide whether a switch is needed.
     */
    private boolean hasFillType = false;
    private boolean hasValidation = false;
    private boolean hasDropDownTable = false;
    private boolean hasDefaultValueRow = false;

    private ButtonWidget saveButton;

    /**
     * Field type names filled by the constructor's service call before initForm iterates them.
     */
    private List<UiKeyName> fieldTypes = new ArrayList<UiKeyName>();

    private IContractManagerDropDownServiceAsync contractManagerDropDownService;

	private UserDefinedFieldListPanel parentPanel;

    /**
     * List panels created by addDropDownTable for the chosen type. Each stays null until that
     * type's list is first built.
     */
    private CustomListPanel customListPanel = null;
    private GenericListPanel frequencyListPanel = null;
    private CurrencyListPanel currencyListPanel = null;

    private DefaultValueWidgetFactory dvFactory = new DefaultValueWidgetFactory();;

    /**
     * The form is built asynchronously. If the field type request fails, nothing is added to
     * formContainer and the view shows only its empty container.
     */
    public UserDefinedFieldDetailView(UserDefinedFieldListPanel parentPanel,
        final UiUserDefinedFieldRecord record,
        final DetailViewCallback<Long, UiUserDefinedFieldRecord> callback) {

        contractManagerDropDownService = GWT
            .create(IContractManagerDropDownService.class);

        this.parentPanel = parentPanel;
        this.record = record;

        mainContainer = new VerticalContainer();
        mainContainer.setStyleName(PANEL_STYLE);

        // initForm runs inside the success handler, so the type list box is populated from the
        // fetched names before any row exists.
        contractManagerDropDownService
            .getFieldTypeKeyNameList(new NeptuneAsyncCallback<List<UiKeyName>>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                }

                @Override
                public void onNeptuneSuccess(List<UiKeyName> result) {
                    fieldTypes.addAll(result);
                    initForm(record, callback);
                }
            });

    }

    /**
     * Initializes the user defined fields form, including the editing widgets
     * for user defined field name, field type, validation information (hidden
     * by default), drop down table (hidden by default) and the final section
     * with the save and cancel buttons.
     * 
     * @param record
     *            the record holding the user-defined field
     * @param callback
     *            the callback invoked by the Save and Cancel buttons
     */
    private void initForm(final UiUserDefinedFieldRecord record,
        final DetailViewCallback<Long, UiUserDefinedFieldRecord> callback) {

        final UiUserDefinedField field = record.getUserDefinedField();

        // Name widget
        nameTextBox.setText(field.getLabel());
        formContainer.addRow(constants.configurationNameColumn(), nameTextBox,
            true);

        // Field Type widget
        fieldTypeListBox = new TypedListBoxWidget<Long>(
            (IValueConverter) new IntegerConverter());
        fieldTypeListBox
            .addValueChangeHandler(new ValueChangeHandler<Long>() {
                @Override
                public void onValueChange(ValueChangeEvent<Long> event) {
                    // -1 stands for the blank entry, whose key is null. It skips every
                    // type-specific row below.
                    int value = -1;
                    if (event.getValue() != null) {
                        value = event.getValue().intValue();
                    }

                    // Rows are removed in the reverse of the order they are added (drop-down
                    // table, default value, max chars, min chars, fill type). The form is then
                    // rebuilt from scratch for the new type.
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
                    }
                    // The list key is treated as a FieldTypeEnum ordinal. The keys from the
                    // service must line up with the enum order.
                    if ((value == FieldTypeEnum.Alphanumeric.ordinal())
                        || (value == FieldTypeEnum.Text.ordinal())) {
                        // A field that already has an id gets its fill-type radios disabled.
                        addFillTypeRow(record.getUserDefinedField()
                            .getIdUserDefinedField() != null);
                        addValidationRows();
                    } else if (value == FieldTypeEnum.Frequency
                        .ordinal()
                        || value == FieldTypeEnum.Currency.ordinal()) {
                        // Frequency and Currency can only be drop-downs, so free type is disabled
                        // and drop-down is selected.
                        addFillTypeRow(record.getUserDefinedField()
                            .getIdUserDefinedField() != null);
                        freeType.setEnabled(false);
                        dropDown.setValue(true);
                    }
                    // Every real type ends in addDropDownTable. That method adds the default value
                    // row and, for drop-down cases, the list panel as well.
                    if (value >= 0) {
                        addDropDownTable(FieldTypeEnum.values()[value]);
                    }
                    
                }
            });

        // The first entry is blank with a null key, so a new field starts with no type selected.
        fieldTypeListBox.addItem("", null);
        for (UiKeyName keyName : fieldTypes) {
            fieldTypeListBox.addItem(keyName.getName(), keyName.getKey());
        }

        // The existing type is selected through its ordinal, matching the keys loaded above.
        if (field.getType() != null) {
            fieldTypeListBox.setValue(Long.valueOf(field.getType().ordinal()));
        }
        

        // A field that already has an id keeps its type, so the list box is locked.
        if (record.getUserDefinedField().getIdUserDefinedField() != null) {
            // if it already exists in DB, its type will be read-only
            fieldTypeListBox.setEnabled(false);
        }
        formContainer.addRow(constants.configurationFieldTypeColumn(),
            fieldTypeListBox, true);

        // Required widget
        requiredYes = new RadioButtonWidget("required", constants.yes());
        requiredNo = new RadioButtonWidget("required", constants.no());
        // A null required flag is shown as "No".
        boolean req = field.isRequired() != null ? field.isRequired().booleanValue() : false;
        // Both radio buttons share the group name "required", so only one can be checked. The
        // third argument chooses which starts checked.
        HorizontalContainer requiredContainer = createRadioContainer(
            requiredYes, requiredNo, req ? requiredYes : requiredNo);
        formContainer.addRow(constants.configurationRequiredColumn(),
            requiredContainer);

        // Order widget
        orderTextBox = new TypedTextBoxWidget<Integer>(
            new PositiveIntegerConverter());
        // The order box uses the positive-integer converter; its tooltip explains the rule when
        // input is rejected.
        orderTextBox.setValue(field.getOrder());
        orderTextBox.setErrorToolTip(messages
            .positiveNumberValidationErrorTooltip());
        formContainer.addRow(constants.configurationOrderColumn(),
            orderTextBox);

        // Mirrors the type handler for the stored type, so an existing field opens with the same
        // rows a fresh selection would produce.
        if ((FieldTypeEnum.Alphanumeric.equals(field.getType())
            || FieldTypeEnum.Text.equals(field.getType()))) {
            addFillTypeRow(record.getUserDefinedField()
                .getIdUserDefinedField() != null);
            dropDown.setValue(field.isDropDown());
            // Validation rows are shown only in free-type mode. A stored drop-down field skips
            // them.
            if (!field.isDropDown()) {
                addValidationRows();
            }
        } else if (FieldTypeEnum.Currency.equals(field.getType())
            || FieldTypeEnum.Frequency.equals(field.getType())) {
            addFillTypeRow(record.getUserDefinedField()
                .getIdUserDefinedField() != null);
            freeType.setEnabled(false);
            dropDown.setValue(field.isDropDown());
        }

        // Drop-down fields get their default row from addDropDownTable. All others get a plain
        // default editor built here with no value list.
        if (field.isDropDown() != null && field.isDropDown()) {
            addDropDownTable(field.getType());
        } else {
        	// Default Value widget
            defaultValueWidget = dvFactory.createDefaultValueWidget(
                field.getType() == null ? FieldTypeEnum.Text : field
                    .getType(), dropDown == null ? false : dropDown
                    .getValue(), null, null,
                field.getMaxChars() == null ? MAX_INT_VALUE : field
                    .getMaxChars());
            // The stored default is written into the widget as text only when present, leaving a
            // new field's editor empty.
            if (field.getDefaultValue() != null) {
                defaultValueWidget.setTextValue(field.getDefaultValue());
            }
            // Text editors are capped at MAX_LENGTH characters, whatever maxChars was passed to
            // the factory.
            if (defaultValueWidget instanceof TypedTextBoxWidget<?>) {
                ((TypedTextBoxWidget<?>) defaultValueWidget)
                    .setMaxLength(MAX_LENGTH);
            }
            defaultValueRow = formContainer.addRow(
                constants.configurationDefaultValueColumn(),
                defaultValueWidget);
            hasDefaultValueRow = true;
        }

        saveButton = new ButtonWidget(constants.saveButtonName(),
            new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    parentPanel.clearMessages();
                    // The header message is always first in the list. If only the form check
                    // fails, it is the only message shown, and the highlighted widgets carry the
                    // details.
                    List<String> validationMessages = new ArrayList<String>();
                    validationMessages.add("User defined field has errors - hover over highlighted fields to identify and correct.");

                    // Both checks run before the test, so the default value is still checked and
                    // marked when the rest of the form is invalid.
                    boolean isFormValid = formContainer.validate();
                    boolean isDefaultValueValid = validateDefaultValue(validationMessages);
                    if (isFormValid
                        && isDefaultValueValid) {
                        // Saving is left to the callback. A failure comes back through saveFailed.
                        callback.save(UserDefinedFieldDetailView.this);
                    } else {
                    	for (String message : validationMessages) {
                            parentPanel.getErrorPanel().addMessage(message);
                        }
                    }
                }
            });
        saveButton.addStyleDependentName("commit-button");
        formContainer.addButton(saveButton);

        ButtonWidget cancelButton = new ButtonWidget(constants
            .cancelButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                parentPanel.clearMessages();
                callback.cancel(UserDefinedFieldDetailView.this);
            }
        });
        cancelButton.addStyleDependentName("dataloss-button");
        formContainer.addButton(cancelButton);

        // Runs last because it reads saveButton, which exists only from here on.
        updateWidgetsAccess();
    }

   /**
    * Builds a fresh default editor from the type, the current fill type and the allowed values,
    * seeded with the record's stored default. It does not remove an existing default row; callers
    * remove it first.
    */
   private void addDefaultValueRow(final FieldTypeEnum type, final List<UiKeyName> uiKeyNamesList) {
        defaultValueWidget = dvFactory.createDefaultValueWidget(type,
            dropDown == null ? false : dropDown.getValue(), uiKeyNamesList, record
                .getUserDefinedField().getDefaultValue(), null);

        if (defaultValueWidget instanceof TypedTextBoxWidget<?>) {
            ((TypedTextBoxWidget<?>) defaultValueWidget)
                .setMaxLength(MAX_LENGTH);
        }

        HorizontalContainer defaultRow = new HorizontalContainer();
        defaultRow.add(defaultValueWidget);
        // In drop-down mode, a help icon is placed next to the editor after a spacer.
        if ((dropDown != null) && dropDown.getValue()) {
            addSpace(defaultRow);
            defaultRow.add(new HelpWidget(messages
                .dropDownSelectionAfterSave()));
        }

        // The row index is stored so the type and fill-type handlers can remove this row later.
        defaultValueRow = formContainer.addRow(constants
            .configurationDefaultValueColumn(), defaultRow);
        hasDefaultValueRow = true;
    }

    /**
     * Adds an empty label in a cell of width "10" to keep the widgets beside it apart.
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
     * Shows the values for a drop-down type together with its default row. New records (null key)
     * load Frequency and Currency values from the service; existing records use the key names
     * stored on the field. The Frequency and Currency rows are added when the values are ready,
     * which can be after this method returns.
     */
    private void addDropDownTable(final FieldTypeEnum type) {
        final List<UiKeyName> uiKeyNamesList = new ArrayList<UiKeyName>();
        // The busy indicator is centred only while a service request is pending, and hidden in
        // both outcomes.
        final BusyIndicator busyIndicator = new BusyIndicator();

        if (FieldTypeEnum.Frequency.equals(type)) {
            frequencyListPanel = new GenericListPanel(
                ConfigurableFieldTypeEnum.Frequency, record.getKey() != null);
            if (record.getKey() == null) {
                busyIndicator.center();
                // On failure the same rows are still added, but the default editor gets an empty
                // value list.
                contractManagerDropDownService.getGenericDropDownKeyNameList(0,
                    0, null, true, ConfigurableFieldTypeEnum.Frequency,
                    new NeptuneAsyncCallback<UiKeyNames>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            busyIndicator.hide();
                            // The default row is rebuilt here because it needs the list that has
                            // just loaded.
                            replaceDefaultValueRow(type, uiKeyNamesList);
                            addFrequencyList();
                        }

                        @Override
                        public void onNeptuneSuccess(UiKeyNames result) {
                            uiKeyNamesList.addAll(result.getRecords());
                            busyIndicator.hide();
                            replaceDefaultValueRow(type, uiKeyNamesList);
                            addFrequencyList();
                        }
                    });
            } else {
                uiKeyNamesList.addAll(record.getUserDefinedField()
                    .getKeyNames());
                replaceDefaultValueRow(type, uiKeyNamesList);
                addFrequencyList();
            }
        } else if (FieldTypeEnum.Currency.equals(type)) {
            // The boolean argument is true for an existing record.
            currencyListPanel = new CurrencyListPanel(record.getKey() != null);
            if (record.getKey() == null) {
                busyIndicator.center();
                contractManagerDropDownService
                    .getCurrencies(new NeptuneAsyncCallback<List<UiCurrency>>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            busyIndicator.hide();
                            replaceDefaultValueRow(type, uiKeyNamesList);
                            addCurrencyList();
                        }

                        @Override
                        public void onNeptuneSuccess(List<UiCurrency> result) {
                            UiKeyName keyName;
                            for (UiCurrency currency : result) {
                                // Each currency becomes a key/name pair whose name shows the
                                // symbol. For example, name "Dollar" with symbol "$" gives "Dollar
                                // ($)".
                                keyName = new UiKeyName(currency.getKey());
                                keyName.setName(currency.getName() + " ("
                                    + currency.getSymbol() + ")");
                                uiKeyNamesList.add(keyName);
                            }

                            busyIndicator.hide();
                            replaceDefaultValueRow(type, uiKeyNamesList);
                            addCurrencyList();
                        }
                    });
            } else {
                uiKeyNamesList.addAll(record.getUserDefinedField()
                    .getKeyNames());
                replaceDefaultValueRow(type, uiKeyNamesList);
                addCurrencyList();
            }
        } else if ((FieldTypeEnum.Alphanumeric.equals(type) || FieldTypeEnum.Text
            .equals(type))
            && dropDown.getValue()) {
            customListPanel = new CustomListPanel(record.getKey(), type);
            uiKeyNamesList.addAll(record.getUserDefinedField().getKeyNames());
            // For custom lists, the default row is added before the list panel, unlike Frequency
            // and Currency.
            addDefaultValueRow(type, uiKeyNamesList);
            dropDownTableRow = formContainer.addRow("", customListPanel);
            hasDropDownTable = true;
        } else {
            addDefaultValueRow(type, null);
        }
    }

   /**
    * Removes any default row still shown before adding a new one, so a late service response
    * cannot leave two default rows.
    */
   private void replaceDefaultValueRow(final FieldTypeEnum type, final List<UiKeyName> uiKeyNamesList) {
        // if we reached this point, the default value row (if present) has been
        // already added
        if (hasDefaultValueRow) {
            formContainer.removeRow(defaultValueRow);
            hasDefaultValueRow = false;
        }
        addDefaultValueRow(type, uiKeyNamesList);
    }

    private void addFrequencyList() {
        dropDownTableRow = formContainer.addRow("", frequencyListPanel);
        hasDropDownTable = true;
    }

    private void addCurrencyList() {
        dropDownTableRow = formContainer.addRow("", currencyListPanel);
        hasDropDownTable = true;
    }

    /**
     * Adds the min-chars and max-chars rows, pre-filled from the record when it has values. Sets
     * hasValidation, which the fill-type handlers read as free-type mode.
     */
    private void addValidationRows() {
        // Min Chars widget
        minCharsTextBox = new TypedTextBoxWidget<Integer>(
            new PositiveIntegerConverter());

        Integer minChars = record.getUserDefinedField().getMinChars();
        if (minChars != null) {
            minCharsTextBox.setValue(minChars);
        }
        minCharsTextBox.setErrorToolTip(messages
            .positiveNumberValidationErrorTooltip());
        minCharsRow = formContainer.addRow(constants
            .configurationMinCharsColumn(),
            minCharsTextBox);

        // Max Chars widget
        maxCharsTextBox = new TypedTextBoxWidget<Integer>(
            new PositiveIntegerConverter(MAX_INT_VALUE));

        Integer maxChars = record.getUserDefinedField().getMaxChars();
        if (maxChars != null) {
            maxCharsTextBox.setValue(maxChars);
        }

        // The converter caps the value at MAX_INT_VALUE (50), which fits in two digits, so longer
        // input is cut off here.
        maxCharsTextBox.setMaxLength(2); // limit length to two characters
        maxCharsTextBox.setErrorToolTip(messages
            .maxCharsValidationErrorTooltip(MAX_INT_VALUE));

        maxCharsRow = formContainer
            .addRow(
                constants.configurationMaxCharsColumn(),
                maxCharsTextBox);

        hasValidation = true;
    }

    /**
     * Max is removed before min, the reverse of the order they were added.
     */
    private void removeValidationRows() {
        formContainer.removeRow(maxCharsRow);
        formContainer.removeRow(minCharsRow);
        hasValidation = false;
    }

    /**
     * Creates the free-type and drop-down radios in group "fillType", with free type checked at
     * first. Their handlers switch the rows that depend on the fill type.
     */
    private void addFillTypeRow(boolean isEditing) {
        // this depends on fieldTypeListBoxWidget value, or its being enabled or
        // not (i.e. - is editing an existing field and therefore cannot change
        // field type, which is read-only).
        freeType = new RadioButtonWidget("fillType", constants.freeType());
        freeType.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // Acts only when free type is selected and validation rows are not already shown.
                // Any drop-down list and its default row are removed before the free-type rows are
                // added.
                if (event.getValue() && !hasValidation) {
                    if (hasDropDownTable) {
                        formContainer.removeRow(dropDownTableRow);
                        hasDropDownTable = false;
                        if (hasDefaultValueRow) {
                            formContainer.removeRow(defaultValueRow);
                            hasDefaultValueRow = false;
                        }
                    }
                    addValidationRows();
                    // The default editor is rebuilt for the current list type with no value list.
                    addDefaultValueRow(FieldTypeEnum.values()[fieldTypeListBox.getValue().intValue()], null);
                }
            }
        });

        dropDown = new RadioButtonWidget("fillType", constants.dropDown());
        dropDown.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // Acts only when leaving free-type mode, which hasValidation marks. Frequency and
                // Currency never add validation rows, so this does nothing for them.
                if (event.getValue() && hasValidation) {
                    if (hasDefaultValueRow) {
                        formContainer.removeRow(defaultValueRow);
                        hasDefaultValueRow = false;
                    }
                    removeValidationRows();
                    if (fieldTypeListBox.getValue() != null) {
                        // addDropDownTable adds the new default row and the list, which replace
                        // the rows removed above.
                        addDropDownTable(FieldTypeEnum.values()[fieldTypeListBox
                            .getValue().intValue()]);
                    }
                }
            }
        });

        // When editing, the fill type is fixed as well as the field type.
        if (isEditing) { // field type cannot change
            freeType.setEnabled(false);
            dropDown.setEnabled(false);
        }
        HorizontalContainer fillTypeContainer = createRadioContainer(freeType,
            dropDown, freeType);
        fillTypeRow = formContainer.addRow(constants
            .configurationFillTypeColumn(), fillTypeContainer);
        hasFillType = true;
    }

    /**
     * Lays out two radio buttons with a spacer between them and checks the third argument. That
     * third argument must be one of the first two.
     */
    private HorizontalContainer createRadioContainer(RadioButtonWidget radio1,
        RadioButtonWidget radio2, RadioButtonWidget requiredRadio) {
        HorizontalContainer container = new HorizontalContainer();
        container.add(radio1);
        HorizontalPanel space = new HorizontalPanel();
        LabelWidget label = new LabelWidget();
        space.add(label);
        space.setCellWidth(label, "10");
        container.add(space);
        requiredRadio.setValue(true);
        container.add(radio2);
        return container;
    }

    /**
     * Collects one message for each failed rule and returns false if any rule failed, going
     * through the widget checks, the required check, the format by type and the length limits. The
     * widget values are first gathered into the field object given to CustomFieldValidator.
     */
    private boolean validateDefaultValue(List<String> validationMessages) {
        boolean isValid = true;
        UiUserDefinedField field = updateUiUserdefinedField();
        CustomFieldValidator.validate(defaultValueWidget, field);

        // Both a conversion failure and an error set by the validator are reported. The widget's
        // tooltip text is appended to the message.
        if (!defaultValueWidget.isValidValue()
            || defaultValueWidget.hasValidationError()) {
            String tooltip = defaultValueWidget.getToolTip();
            if (tooltip == null)
                tooltip = "";
            validationMessages.add(messages
                .invalidFieldValue(constants
                    .configurationDefaultValueColumn())
                + tooltip);
            isValid = false;
        }

        // A null text is treated as empty, so the checks below never see null.
        String defaultString = defaultValueWidget.getTextValue() != null ?
        		defaultValueWidget.getTextValue().trim() : "";
        // A required field must have a non-blank default value.
        if (requiredYes.getValue() && (defaultString.equals(""))) {
            markRequiredError(defaultValueWidget);
            validationMessages.add(messages.defaultValueRequired());
            isValid = false;
        }

        // An empty default skips the format checks, but the length checks below still run.
        if (defaultString == null || defaultString.isEmpty()) {
            // no need to trim or validate
        } else if (fieldTypeListBox.getValue() != null) {
            FieldTypeEnum type = FieldTypeEnum.values()[fieldTypeListBox
                .getValue().intValue()];
            if ((fieldTypeListBox != null)) {
                switch (type) {

                // The date must match constants.dateFormat exactly under strict parsing.
                case Date:
                    if (!defaultString.isEmpty()) {
                        DateTimeFormat dateFormatter = DateTimeFormat
                            .getFormat(constants.dateFormat());
                        try {
                            dateFormatter.parseStrict(defaultString);
                        } catch (Exception e) {
                            validationMessages
                                .add(messages
                                    .defaultValueDateFormat(constants
                                        .dateFormat()));
                            isValid = false;
                        }
                    }
                    break;

                // The value must be a whole number that fits in a long. For example, "12.5" and
                // "9223372036854775808" both fail.
                case Number:
                    try {
                        Long.parseLong(defaultString);
                    } catch (Exception e) {
                        validationMessages.add(messages
                            .defaultValueNotNumber(Long.MAX_VALUE));
                        isValid = false;
                    }
                    break;

                // The range 0 to 100 includes both ends. For example, "100.5" fails the range
                // check, and "abc" fails parsing.
                case Percentage:
                    try {
                        Float value = Float.parseFloat(defaultString);
                        if (value < 0.0 || value > 100.0) {
                            validationMessages
                                .add(messages.defaultValueBetween0And100());
                            isValid = false;
                        }
                    } catch (Exception e) {
                        validationMessages.add(messages
                            .defaultValueNotPercentage());
                        isValid = false;
                    }
                    break;

                }
            }
        }

        // In free-type mode the min and max boxes give the limits. A blank or unparsable min
        // becomes 0 and a blank or unparsable max becomes 50.
        if (hasValidation) {
            int minLength = (minCharsTextBox != null)
                && (minCharsTextBox.getText().trim().length() > 0) ? parseInteger(
                minCharsTextBox.getText(), MIN_LENGTH) : MIN_LENGTH;
            int maxLength = (maxCharsTextBox != null)
                && (maxCharsTextBox.getText().trim().length() > 0) ? parseInteger(
                maxCharsTextBox.getText(), MAX_LENGTH) : MAX_LENGTH;

            // check whether min and max are compliant with each other
            if ((maxLength < minLength) || (maxLength == 0)) {
                validationMessages.add(messages.maxGreaterThanMin(maxLength,
                    minLength));
                isValid = false;
            } else {
                // With min 2 and max 10, a default of "a" fails the minimum. An empty default also
                // fails any minimum above zero.
                if (defaultString.length() < minLength) {
                    validationMessages.add(messages
                        .defaultValueMinLength(minLength));
                    isValid = false;
                }

                if (defaultString.length() > maxLength) {
                    validationMessages.add(messages
                        .defaultValueMaxLength(maxLength));
                    isValid = false;
                }
            }
        } else {
            // Without validation rows, only the fixed 50-character limit applies.
            if (defaultString.length() > MAX_LENGTH) {
                validationMessages.add(messages.defaultValueMaxLength(MAX_LENGTH));
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * A DataTypeWidget shows the required tooltip only if its value converts. A conversion error
     * it already shows is kept. Other widgets get the error style and a title.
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
     * New records can have their name edited, while existing ones are read-only. The save button
     * is shown only if the user holds the permission for that case.
     */
    private void updateWidgetsAccess() {
        boolean isCreating = (this.record.getKey() == null);

        // it is possible only to insert a new user defined field
        nameTextBox.setReadOnly(!isCreating);
        saveButton.setVisible(saveButtonIsVisible(isCreating));
    }

    private boolean saveButtonIsVisible(boolean isCreating) {
        // Create permission is needed for a new record and modify permission for an existing one.
        boolean visible = (isCreating && ClientAuthorizationManager
            .isAuthorized(new String[] { "ContractManager_Create" }))
            || (!isCreating && ClientAuthorizationManager
                .isAuthorized(new String[] { "ContractManager_Modify" }));
        return visible;
    }

    @Override
    public void commit() {
        // Copies the current widget values into the field and sets it back on the record.
        UiUserDefinedField f = updateUiUserdefinedField();
        record.setUserDefinedField(f);
    }

    /**
     * Reads every widget into the record's field object and returns it. Validation and commit both
     * use this.
     */
    private UiUserDefinedField updateUiUserdefinedField() {
        UiUserDefinedField f = record.getUserDefinedField();
        f.setLabel(nameTextBox.getText().trim());
        // The selected key is turned back into the enum by its ordinal; the blank entry gives a
        // null type.
        f.setType(fieldTypeListBox.getValue() == null ? null
            : FieldTypeEnum.values()[fieldTypeListBox.getValue().intValue()]);
        f.setRequired(requiredYes.getValue());
        f
            .setDefaultValue((defaultValueWidget.getTextValue() != null) ? defaultValueWidget
                .getTextValue().trim()
                : null);
        // A blank or unparsable order becomes 1. For example, " 7 " gives 7 and "x" gives 1.
        f.setOrder((orderTextBox.getText() == null)
            || (orderTextBox.getText().trim().length() == 0) ? 1
            : parseInteger(orderTextBox.getText(), 1).intValue());
        // Without a fill-type row, the field is saved as not a drop-down.
        f.setDropDown((dropDown != null) ? dropDown.getValue()
            .booleanValue() : false);
        // Min and max chars are null when their box is blank or unparsable.
        f
            .setMaxChars(((maxCharsTextBox != null)
                && (maxCharsTextBox.getText().trim().length() > 0) ? parseInteger(
                maxCharsTextBox.getText(), null) : null));
        f
            .setMinChars(((minCharsTextBox != null)
                && (minCharsTextBox.getText().trim().length() > 0) ? parseInteger(
                minCharsTextBox.getText(), null) : null));

        // Key names are changed only while a list is shown. The custom panel supplies them; for a
        // Frequency or Currency list they are set to null.
        if (hasDropDownTable) {
            if (customListPanel != null) {
                f.setKeyNames(customListPanel.getKeyNames());
            } else {
                f.setKeyNames(null);
            }
        }

        return f;
    }

    /**
     * Parses the trimmed text as an integer, returning the fallback when it is not a number.
     */
    private static Integer parseInteger(String text, Integer fallback) {
        // For example, parseInteger(" 12 ", 1) gives 12 and parseInteger("abc", 1) gives 1.
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

   	@Override
	public UiUserDefinedFieldRecord getRecord() {
		return record;
	}

    @Override
    public void revert() {
        // Reapplies only the access rules; the values in the widgets are not reset.
        updateWidgetsAccess();
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public Widget getWidget() {
        // Adds formContainer to mainContainer on every call. Rows added later by initForm appear
        // in the same container.
        mainContainer.add(formContainer);
        return mainContainer;
    }

    @Override
    public void release() {

    }

    @Override
    public void saveFailed(Throwable e) {
    	// Validation errors from the server are appended one by one to the parent's error panel.
    	// Any other failure is shown as its single localized message through showMessage.
    	if(e instanceof ValidationException){
    		ValidationException ve = (ValidationException)e;
    		for (String message : ve.getValidationMessages()) {
                parentPanel.getErrorPanel().addMessage(message);
            }
    	}
    	else {
    		parentPanel.getErrorPanel().showMessage(e.getLocalizedMessage());
    	}
    }

    @Override
    protected void onUnload() {
        super.onUnload();
    }
}

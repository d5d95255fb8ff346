/*
 * Builds one editable row of a normalization rule: a field picker, a list of actions allowed for
 * the picked field, a value widget chosen by field and action, and remove and add buttons that
 * call back into the owning rule widget. Picking a field refills the action list and rebuilds the
 * value widget. Changing the action rebuilds the value widget again, and for string fields with
 * Append, Prefix, Replace or CopyTo a truncation tip is placed after it. A row can be restored
 * from an existing update predicate and then validated, and getPredicate turns the current
 * selections back into a new UiUpdatePredicate.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.ComplicatedValueWidget;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.RHSWidgetFactory;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EPGNormalizationActionEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiPredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiUpdatePredicate;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class EPGNormalizationActionBox extends HorizontalContainer {
    public static final String COMPLEX = "complex";
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final static String MESSAGE_STYLE = "big-txt-box";
    private final static String SMALL_TEXT = "small-txt";
    /**
     * Owning rule widget; it receives warnings and errors and is asked to add or remove rows.
     */
    private EPGNormalizationRuleWidget ruleWidget;

    /**
     * Created with no handler; putItTogether attaches the click handler that removes this row from
     * the rule.
     */
    ButtonWidget removeButton = ButtonFactory.createDeleteGroupSmallImageButton(constants
            .removeFieldTip(), null);
    ButtonWidget addButton = ButtonFactory.createAddGroupSmallImageButton(constants.addMoreFieldTip(), null);

    private EPGNormalizationActionField fieldLhs;
    /**
     * Null until a field is restored or selected, and replaced each time the field or action
     * changes, so a reference held across such a change goes stale.
     */
    private SingleValueWidget fieldRhs;

    private TypedListBoxWidget<EPGNormalizationActionEnum> actionsListBox;

    private HorizontalContainer valueContainer;
    /**
     * Predicate the row was restored from; fillValueField reads its entity mapping id and its
     * action.
     */
    private UiUpdatePredicate history;
    /**
     * Rebuilt from scratch by every getPredicate call.
     */
    private UiUpdatePredicate predicateModel;

    public EPGNormalizationActionBox(EPGNormalizationRuleWidget ruleWidget) {
        this.ruleWidget = ruleWidget;
        putItTogether();
        bindEvent();
    }

    /**
     * putItTogether must run first because fillValueField and bindEvent use the widgets it
     * creates; handlers are bound last, so the restored field, action and value are set before any
     * handler exists to rebuild the value widget.
     */
    public EPGNormalizationActionBox(UiUpdatePredicate updatePredicate, EPGNormalizationRuleWidget rule) {
        this.ruleWidget = rule;
        this.history = updatePredicate;
        this.predicateModel = updatePredicate;
        putItTogether();
        fillValueField(updatePredicate);
        bindEvent();
    }

    private void fillValueField(UiUpdatePredicate predicate) {
        // The entity mapping id in decimal is used as the field xpath, so id 42 looks up field
        // "42" in the EPG tree.
        String xpath = Long.toString(history.getEntityMapping().getId().longValue());
        boolean fieldFound = fieldLhs.setFieldItem("EPG", xpath, "", UIFieldType.EPG);
        if (fieldFound == false) {
            // On a miss the row keeps a hidden action list and no value widget, which validate
            // later reports as a blank field action.
            showFieldNotFound("EPG", xpath);
            return;
        }

        IFieldTreeObject fieldLhsObj = fieldLhs.getSelectedField();
        fillActionList(fieldLhsObj);
        // The list is filled first so the stored action can be selected, and the value widget is
        // then built for that action.
        actionsListBox.setSelectedItem(history.getAction());

        fieldRhs = RHSWidgetFactory.getEPGRHSWidget(fieldLhsObj, actionsListBox.getSelectedItem(), "");
        valueContainer.add(fieldRhs);
        addTips();

        // A literal value takes precedence; a ComplicatedValueWidget gets both the mapped entity
        // id and the literal; otherwise a mapped value is shown as its entity id.
        if (predicate.getPredicateValueType() == UiPredicateValueTypeEnum.LITERALVALUE) {
            fieldRhs.setValue(predicate.getLiteralValue());
        } else if (fieldRhs instanceof ComplicatedValueWidget) {
            ((ComplicatedValueWidget) fieldRhs).setFieldValue(String.valueOf(predicate.getMappedValue().getId()));
            fieldRhs.setValue(predicate.getLiteralValue());
        } else if (predicate.getPredicateValueType() == UiPredicateValueTypeEnum.MAPPEDVALUE) {
            fieldRhs.setValue(String.valueOf(predicate.getMappedValue().getId()));
        }
    }

    private void bindEvent() {
        fieldLhs.addSelectionHandler(new SelectionHandler<IFieldTreeObject>() {

            @Override
            public void onSelection(SelectionEvent<IFieldTreeObject> event) {
                // A new field can change the allowed actions and so the value widget; any value
                // typed before is discarded.
                fillActionList(event.getSelectedItem());
                adjustUpdateOption();

            }
        });

        actionsListBox.addValueChangeHandler(new ValueChangeHandler<EPGNormalizationActionEnum>() {

            @Override
            public void onValueChange(ValueChangeEvent<EPGNormalizationActionEnum> event) {
                adjustUpdateOption();
            }
        });
    }

    private void showFieldNotFound(String assetType, String xpath) {
        TitleMessagesWrapper myMessages = new TitleMessagesWrapper();
        ruleWidget.addWarningMessage(myMessages.invalidField(assetType + " " + xpath));
    }

    public void clearErrorState() {
        fieldLhs.clearErrorState();
        // fieldRhs is null before any field is chosen.
        if (fieldRhs != null)
            fieldRhs.clearErrorState();
    }

    /**
     * Reports errors to the rule widget instead of throwing. A row is valid only when a field is
     * selected, a value widget exists and that widget's own validate passes. A blank value adds an
     * error and marks the widget, and the result then rests on the widget's validate.
     */
    public boolean validate() {
        clearErrorState();

        boolean validated = true;
        if (fieldLhs.getSelectedField() == null) {
            fieldLhs.setErrorState();
            ruleWidget.addError(constants.ruleNormalizationBlankFieldAction());
            validated = false;
        }

        if ((fieldRhs == null) || (StringUtils.isBlank(fieldRhs.getValue()))) {
            ruleWidget.addError(constants.ruleNormalizationBlankFieldAction());
            if (fieldRhs != null)
                fieldRhs.setErrorState();
        }

        // A null value widget always yields false, even when the field check passed.
        validated = (validated) && (fieldRhs != null && fieldRhs.validate());
        return validated;
    }

    private void putItTogether() {

        fieldLhs = new EPGNormalizationActionField();
        actionsListBox = new TypedListBoxWidget<EPGNormalizationActionEnum>();
        actionsListBox.addStyleName(SMALL_TEXT);
        actionsListBox.addStyleName("norm-actions");
        actionsListBox.setWidth("215px");
        // Hidden until fillActionList runs, so no action can be chosen before a field.
        actionsListBox.setVisible(false);
        valueContainer = new HorizontalContainer();
        valueContainer.addStyleName("epg-rule-action-valuecontainer");
        predicateModel = new UiUpdatePredicate();

        fieldLhs.addStyleName(MESSAGE_STYLE);
        fieldLhs.addStyleName(SMALL_TEXT);
        setSpacing(5);
        add(fieldLhs);
        add(actionsListBox);
        this.setCellWidth(actionsListBox, "215px");
        add(valueContainer);
        add(removeButton);
        removeButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                ruleWidget.removeAction(EPGNormalizationActionBox.this);
            }
        });
        add(addButton);
        addButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                ruleWidget.addAction();
            }
        });
        setCellVerticalAlignment(fieldLhs, HasVerticalAlignment.ALIGN_MIDDLE);
        setCellVerticalAlignment(actionsListBox, HasVerticalAlignment.ALIGN_MIDDLE);
        setCellVerticalAlignment(valueContainer, HasVerticalAlignment.ALIGN_MIDDLE);
    }

    private void fillActionList(IFieldTreeObject fieldLhsObj) {
        // Cleared first so repeated selections do not pile up entries; with a null field every
        // action is listed, otherwise only those whose supportDataType accepts the field's data
        // type. Labels are looked up in the constants by the enum's string form.
        actionsListBox.clear();
        for (EPGNormalizationActionEnum action : EPGNormalizationActionEnum.values()) {
            if (fieldLhsObj == null || action.supportDataType(fieldLhsObj.getDataType())) {
                actionsListBox.addItem(constants.getString(action.toString()), action);
            }
        }
        actionsListBox.setVisible(true);
    }

    private void adjustUpdateOption() {
        // Clearing also drops any tip, which addTips may add back; the value typed so far is lost.
        valueContainer.clear();
        fieldRhs = RHSWidgetFactory.getEPGRHSWidget(fieldLhs.getSelectedField(), actionsListBox.getSelectedItem(), "");// recreate
        // the
        // field
        // value
        // widget
        // by
        // different
        // type.
        valueContainer.add(fieldRhs);
        addTips();
    }

    private void addTips() {
        // Assumes a field is selected; only string fields get the tip, and it is added after the
        // value widget.
        UIFieldDataType dataType = fieldLhs.getSelectedField().getDataType();
        if (!(dataType instanceof StringDataType)) {
            return;
        }
        EPGNormalizationActionEnum selectedItem = actionsListBox.getSelectedItem();
        if (selectedItem == EPGNormalizationActionEnum.Append
                || selectedItem == EPGNormalizationActionEnum.Prefix
                || selectedItem == EPGNormalizationActionEnum.Replace
                || selectedItem == EPGNormalizationActionEnum.CopyTo) {
            valueContainer.add(new TipWidget(constants.normalizationRulesTipTruncate()));
        }
    }

    public void setAddButtonVisible(boolean visible) {
        addButton.setVisible(visible);
    }

    public void setRemoveButtonVisible(boolean visible) {
        removeButton.setVisible(visible);
    }

    public void enableAddButton(com.google.gwt.event.dom.client.ClickHandler clickHandler) {
        addButton.setVisible(true);
    }

    public SingleValueWidget getFieldRhs() {
        return fieldRhs;
    }

    /**
     * Builds a new predicate on each call. By default it holds the typed value as a literal, with
     * the left-hand entity as mapped value. For CopyTo the mapped value becomes the target entity,
     * whose id is the widget's value or, for a ComplicatedValueWidget, its field value: "17" gives
     * mapping 17 and type MAPPEDVALUE. Non-numeric text makes Long.parseLong throw
     * NumberFormatException. A selected field and a value widget are required.
     */
    public UiChangeCausingPredicate getPredicate() {
        UiEntityMapping entity = new UiEntityMapping(getIdOfSelectedEntityMapping().longValue());
        predicateModel = new UiUpdatePredicate();
        predicateModel.setEntityMapping(entity);
        predicateModel.setLiteralValue(getValue());
        predicateModel.setMappedValue(entity);
        predicateModel.setPredicateValueType(UiPredicateValueTypeEnum.LITERALVALUE);
        if (actionsListBox.getSelectedItem() == EPGNormalizationActionEnum.CopyTo) {
            String entityMappingId = getValue();
            if (fieldRhs instanceof ComplicatedValueWidget) {
                entityMappingId = ((ComplicatedValueWidget) fieldRhs).getFieldValue();
            }
            predicateModel.setMappedValue(new UiEntityMapping(Long.parseLong(entityMappingId)));
            predicateModel.setPredicateValueType(UiPredicateValueTypeEnum.MAPPEDVALUE);
        }
        predicateModel.setAction(actionsListBox.getSelectedItem());

        return predicateModel;
    }

    private String getValue() {

        return fieldRhs.getValue();
    }

    public Long getIdOfSelectedEntityMapping() {
        // The selected field's getField string holds the entity mapping id; with no field selected
        // this dereferences null.
        return Long.parseLong(fieldLhs.getSelectedField().getField());
    }

    public EPGNormalizationRuleWidget getRule() {
        return ruleWidget;
    }
}

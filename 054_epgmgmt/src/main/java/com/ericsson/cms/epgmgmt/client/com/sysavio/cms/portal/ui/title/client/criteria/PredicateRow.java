/*
 * Builds and drives one condition row of a filter editor: an is/not toggle, a left-hand field
 * picked from a tree, an operator list, and a right-hand side that is either a typed value widget,
 * a second field, or a time-of-day picker. Picking a left field (updateFieldLhs) or loading a
 * saved condition node (setPredicate) sets treeObject, which then filters the operator list and
 * lets RHSWidgetFactory build the value widget. Operator changes rebuild that widget and recompute
 * whether the ignore-case and time-only checkboxes are shown. Choosing EVALCHILDFIELDS nests
 * further PredicateRow instances below the row, each limited to the chosen field's subtree.
 * Callers read the finished condition back through getRhsType, getValue, getTimeOfDay,
 * isIgnoreCase, isNot and getParamType, while validate reports missing parts to the root panel.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.RHSValueWidget;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.RHSWidgetFactory;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.SimpleRHSValueWidget;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFormulaNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.DropDownButton;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.DropDownTimeWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.TimePickerPopupPanelMode;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ToggleButtonWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A single condition row whose own child rows (for EVALCHILDFIELDS) live in the container added
 * under the main horizontal panel, so rows can nest to any depth.
 */
@SuppressWarnings("deprecation")
public class PredicateRow extends PredicateRowBase {

   private final Logger logger = Logger.getLogger("PredicateRow");

   private final TitleMessagesWrapper myMessages = new TitleMessagesWrapper();

   private static final TitleConstantsWrapper TITLE_CONSTANTS = new TitleConstantsWrapper();

   private static final EPGComponentConstantsWrapper EPG_CONSTANTS = new EPGComponentConstantsWrapper();

   private static final EPGComponentMessagesWrapper epgMsgs = new EPGComponentMessagesWrapper();


   private static final String PREDICATE_LABEL_STYLE = "predicate-label";
   private static final String SMALL_TXT_STYLE = "small-txt";

   /**
    * Shared by every row in the page; it is read by the radio button initializers below before the
    * constructor increments it, so each row's field/value pair gets its own radio group name and
    * checking one row's pair never unchecks another row's.
    */
   private static int switchRhsCounter = 0;

   /**
    * Supplies the operators offered for a given left field; the top-level constructor takes it
    * from the parent panel, nested rows replace it with RulesOperatorLimited, which also decides
    * whether the field/value radio pair is shown.
    */
   private BaseOperator        operatorProvider;

   private TypedListBoxWidget<BaseOperator> operatorList;

   private DropDownButton              lhsFldDropDownButton;
   private DropDownButton              rhsFldDropDownButton;

   /**
    * The current right-hand value widget; it is swapped for a factory-built one whenever the left
    * field or operator changes, and is kept while the time picker or field button occupies
    * rhsValuePanel so it can be put back.
    */
   private RHSValueWidget dataValue;

   private DropDownTimeWidget timeOfDayPicker;

   /**
    * Holds exactly one right-hand widget at a time: dataValue, timeOfDayPicker or
    * rhsFldDropDownButton.
    */
   private final SimplePanel rhsValuePanel =  new SimplePanel();

   private FieldSelector lhsFieldSelector;
   private FieldSelector rhsFieldSelector;

   /**
    * Holds the field/value radio pair only when the operator allows a field on the right; when
    * empty, the radios are detached and isValueType treats the row as value-typed.
    */
   private final VerticalPanel switchRhs = new VerticalPanel();

   private final RadioButton rhsField = new RadioButton("switchRhs"+switchRhsCounter,TITLE_CONSTANTS.field());
   private final RadioButton rhsValue = new RadioButton("switchRhs"+switchRhsCounter,TITLE_CONSTANTS.value());

   /**
    * The chosen left-hand field; null until a field is picked or loaded, and most handlers below
    * dereference it, so they assume a left field exists.
    */
   private IFieldTreeObject treeObject;

   private CheckBox ignoreCaseChkBox;
   private CheckBox onlyCompareTimeOfDayChkBox;


   /**
    * Non-null only for nested rows, where it is the cloned subtree the left-field selector is
    * limited to; isEvalChild tests it.
    */
   private TreeItem evalChild;

   private Button addRow;

   /**
    * The chosen right-hand field when the field radio is used; cleared when the left field changes
    * data type.
    */
   private IFieldTreeObject treeObjectRhs;

   private ToggleButtonWidget opToggleButton;

   /**
    * Predicate row constructor.
    *
    * @param parentContainer
    */
   public PredicateRow(CriteriaListingPanel parentContainer) {
      // The base constructor must run first because putUiTogther uses parentList, root and the
      // children panel it sets up.
      super(parentContainer);

      setOperatorProvider(parentContainer.getOperatorProvider());
      putUiTogther();

      // Incremented after the radio buttons were created with the old value, so the next row gets
      // the next group name.
      switchRhsCounter++;
   }

   public PredicateRow(CriteriaListingPanel parentContainer, TreeItem treeItem) {
      // Delegates to the top-level constructor, so the UI is built with the parent's operator
      // provider before it is replaced by RulesOperatorLimited below; the counter is incremented
      // once either way.
      this(parentContainer);
      // Keeps a private clone of the given tree item as the root of this nested row's field
      // selector.
      evalChild = TreeCreator.cloneRootAssetType(treeItem);
      setOperatorProvider(new RulesOperatorLimited());
   }

   private void filterOperatorList(IFieldTreeObject obj) {
      // The current selection is remembered before clearing so it can survive the rebuild; for
      // example, EQUAL stays selected if the new field's operators still include EQUAL, otherwise
      // the list keeps whatever selection it gives the fresh items.
      BaseOperator selectedItem = operatorList.getSelectedItem();
      boolean newListContainsSI = false;

      operatorList.clear();
      BaseOperator sop = getOperatorProvider();
      List<BaseOperator> operators = sop.getOperators(obj);
      for (BaseOperator operator : operators) {
         String strItem = operator.toString();
         // Labels are looked up in the title constants using the operator's toString as key, while
         // the operator itself is stored as the item value.
         operatorList.addItem(TITLE_CONSTANTS.getString(strItem),operator);
         if (selectedItem != null) {
            if (operator.equals(selectedItem)) {
               newListContainsSI = true;
            }
         }
      }

      if (newListContainsSI) {
         operatorList.setSelectedItem(selectedItem);
      }
   }

   /**
    * Creates every widget of the row and lays them out left to right; it must run before any
    * handler fires since the handlers read these fields.
    */
   private void putUiTogther() {
      lhsFldDropDownButton = new DropDownButton(true);
      rhsFldDropDownButton = new DropDownButton(true);

      // The starting right-hand widget is a plain text box with a string validator, used until a
      // left field lets the factory choose a typed one.
      dataValue = new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
      
      timeOfDayPicker = new DropDownTimeWidget(TimePickerPopupPanelMode.NORMAL);

      rhsValuePanel.setWidget(dataValue);
      
      operatorList = createOperatorList();

      operatorList.addValueChangeHandler(getOperatorListChangeHandler());

      ignoreCaseChkBox = buildCheckBox(TITLE_CONSTANTS.caseInsensitive());
      onlyCompareTimeOfDayChkBox = buildCheckBox(EPG_CONSTANTS.onlyCompareTheTimeOfDay());

      onlyCompareTimeOfDayChkBox.addClickHandler(getOnlyCompareTimeClickHandler());

      opToggleButton = new ToggleButtonWidget(TITLE_CONSTANTS.is(), TITLE_CONSTANTS.not());
      opToggleButton.setStylePrimaryName("rule-is-not-button");

      // Removing is refused when canChangePredicateRow says no; otherwise the row leaves its
      // parent list and the root is told which field went away, which may be null if none was
      // picked.
      ButtonWidget removeCriteriaBtn = ButtonFactory.createDeleteGroupSmallImageButton(TITLE_CONSTANTS.removeCriteria(), new ClickHandler() {
         @Override
         public void onClick(ClickEvent event) {
            if (canChangePredicateRow()) {
               parentList.removeItem(PredicateRow.this);
               root.notifyRemoval(treeObject);
            }
         }
      });

      lhsFldDropDownButton.addStyleName("black-txt");
      lhsFldDropDownButton.addStyleName(SMALL_TXT_STYLE);
      lhsFldDropDownButton.setWidth("250px");
      lhsFldDropDownButton.addClickHandler(new ClickHandler() {

         @Override
         public void onClick(ClickEvent event) {
            // Only the left-field button is guarded by canChangePredicateRow; opening the selector
            // is what lets the user change the field.
            if (canChangePredicateRow()) {
               showLhsFieldSelector();
            }

         }
      });

      rhsFldDropDownButton.addStyleName("black-txt");
      rhsFldDropDownButton.addStyleName(SMALL_TXT_STYLE);
      rhsFldDropDownButton.setWidth("250px");
      rhsFldDropDownButton.addClickHandler(new ClickHandler() {

         @Override
         public void onClick(ClickEvent event) {
            showRhsFieldSelector();
         }
      });

      HorizontalPanel horPanel = new HorizontalPanel();
      horPanel.setSpacing(3);

      SimplePanel chkBoxContainer = new SimplePanel();
      chkBoxContainer.setWidget(opToggleButton);
      chkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);
      horPanel.add(chkBoxContainer);

      // Both radios share one handler, which reads rhsField's state to tell which one was clicked.
      rhsField.addClickHandler(handleRhsSwitch());
      rhsValue.addClickHandler(handleRhsSwitch());

      horPanel.setCellVerticalAlignment(chkBoxContainer, HasVerticalAlignment.ALIGN_TOP);
      horPanel.add(lhsFldDropDownButton);
      horPanel.setCellVerticalAlignment(lhsFldDropDownButton, HasVerticalAlignment.ALIGN_TOP);
      horPanel.add(operatorList);
      horPanel.setCellVerticalAlignment(operatorList, HasVerticalAlignment.ALIGN_TOP);
      horPanel.add(switchRhs);
      horPanel.add(rhsValuePanel);
      horPanel.setCellVerticalAlignment(rhsValuePanel, HasVerticalAlignment.ALIGN_TOP);

      SimplePanel caseChkBoxContainer = new SimplePanel();
      caseChkBoxContainer.setWidget(ignoreCaseChkBox);
      caseChkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);
      horPanel.add(caseChkBoxContainer);
      horPanel.setCellVerticalAlignment(caseChkBoxContainer, HasVerticalAlignment.ALIGN_TOP);

      SimplePanel onlyCompareTimeChkBoxContainer = new SimplePanel();
      onlyCompareTimeChkBoxContainer.setWidget(onlyCompareTimeOfDayChkBox);
      onlyCompareTimeChkBoxContainer.addStyleName(PREDICATE_LABEL_STYLE);
      horPanel.add(onlyCompareTimeChkBoxContainer);
      horPanel.setCellVerticalAlignment(onlyCompareTimeChkBoxContainer, HasVerticalAlignment.ALIGN_TOP);

      horPanel.add(removeCriteriaBtn);
      horPanel.setCellVerticalAlignment(removeCriteriaBtn, HasVerticalAlignment.ALIGN_TOP);

      // Starts with no left field; resetDataValue and setPredicate rely on null here to know
      // nothing has been chosen.
      treeObject = null;

      add(horPanel);
      // createContainer builds the child-row area and, through buildButtonPanel, assigns addRow,
      // so setAddRowButtonVisible only works after this call.
      add(createContainer());
   }

   /**
    * Toggles the right-hand side between the time-of-day picker and the stored value widget;
    * dataValue itself is left unchanged so unchecking restores the previous entry.
    */
   private ClickHandler getOnlyCompareTimeClickHandler() {
      return new ClickHandler() {

         @Override
         public void onClick(ClickEvent event) {
            rhsValuePanel.clear();

            if (onlyCompareTimeOfDayChkBox.getValue()) {
               rhsValuePanel.setWidget(timeOfDayPicker);
            } else {
               rhsValuePanel.setWidget(dataValue);
            }
         }
      };
   }

   /**
    * Checkboxes start hidden; the visibility setters below show them only for matching field types
    * and operators.
    */
   private CheckBox buildCheckBox(String text) {
      CheckBox chkBox = new CheckBox();
      chkBox.setText(text);
      chkBox.setVisible(false);
      chkBox.addStyleName(PREDICATE_LABEL_STYLE);
      chkBox.addStyleName(SMALL_TXT_STYLE);
      return chkBox;
   }

   private ClickHandler handleRhsSwitch() {

      return new ClickHandler() {

         @Override
         public void onClick(ClickEvent event) {
            // Any switch of the radio pair drops the time-only mode first so a stale checked box
            // cannot make getRhsType report PARTIALVALUE.
            onlyCompareTimeOfDayChkBox.setValue(false);

            if (rhsField.getValue()) { // RHS = Field
               rhsValuePanel.setWidget(rhsFldDropDownButton);
               setOnlyCompareTimeVisibility(false);
            } else {
               rhsValuePanel.setWidget(dataValue);

               // Back on a typed value, the time-only checkbox is offered again only for a date
               // field with a plain comparison operator.
               setOnlyCompareTimeVisibility(isOnlyCompareTimeVisible(treeObject.getDataType(), operatorList.getSelectedItem()));
            }

         }

      };
   }

   /**
    * The selector is created on first use and then cached; a nested row gets the tree limited to
    * its evalChild subtree, a top-level row the full tree.
    */
   private void showLhsFieldSelector() {
      int x = lhsFldDropDownButton.getAbsoluteLeft();
      int y = lhsFldDropDownButton.getAbsoluteTop();

      if ( lhsFieldSelector == null &&    evalChild != null  ) {
            lhsFieldSelector = FieldSelector.getSubTree( evalChild );
      }
      else  if (lhsFieldSelector == null) {
         lhsFieldSelector = FieldSelector.getTree();
      }
      // Positions the popup one pixel under the button's bottom edge and passes the current field
      // so the selector can show it as selected.
      lhsFieldSelector.show(x, y + lhsFldDropDownButton.getOffsetHeight() + 1, treeObject, getLhsSelectHandler());
   }

   private void showRhsFieldSelector() {
      int x = rhsFldDropDownButton.getAbsoluteLeft();
      int y = rhsFldDropDownButton.getAbsoluteTop();

      // The right-hand selector lists only fields of the left field's data type, which is why
      // updateFieldLhs discards the cache when that type changes; it needs treeObject to be set.
      if (rhsFieldSelector == null) {
         rhsFieldSelector = FieldSelector.getTypedTree(treeObject.getDataType());
      }

      rhsFieldSelector.show(x, y + rhsFldDropDownButton.getOffsetHeight() + 1, treeObjectRhs, getRhsSelectHandler());
   }

   /**
    * Rebuilds the right-hand value widget for the current left field and operator, seeding it with
    * the given values; it does nothing while no left field is set.
    */
   private void resetDataValue(List<String> values) {

      if (treeObject == null) {
         return;
      }

      BaseOperator operator = operatorList.getSelectedItem();

      // The field/value choice is offered only when the operator accepts a field and the provider
      // is RulesOperatorLimited; the value radio is preselected so the new widget is what shows.
      if (operator.allowRhsField() && (operatorProvider instanceof RulesOperatorLimited)) {
         switchRhs.clear();
         switchRhs.add(rhsField);
         switchRhs.add(rhsValue);

         rhsValue.setValue(true);
      }
      else {
         switchRhs.clear();
         // Without the radio pair the panel is emptied here and refilled with the factory widget
         // just below.
         rhsValuePanel.clear();
      }

      dataValue = RHSWidgetFactory.getRHSWidgets(treeObject,operator,values);
      rhsValuePanel.setWidget(dataValue);
   }
   
   /**
    * Restores a saved time-only condition: the radios are shown with value selected, dataValue is
    * rebuilt for later use, but the panel shows the time picker.
    */
   private void setTimeOfDayPicker(List<String> values) {
      switchRhs.add(rhsField);
      switchRhs.add(rhsValue);
      
      dataValue = RHSWidgetFactory.getRHSWidgets(treeObject, operatorList.getSelectedItem(), values);

      rhsValue.setValue(true);
      
      // Expects a non-empty list whose first entry is hour and minute separated by a colon;
      // "14:30" sets hour 14 and minute 30, while a non-numeric part makes Integer.parseInt throw
      // NumberFormatException.
      String value = values.get(0);
      if (!StringUtils.isEmpty(value)) {
         String[] timeValue = value.split(":");
         if (timeValue.length == 2) {
            timeOfDayPicker.getDataHandler().setHour(Integer.parseInt(timeValue[0]));
            timeOfDayPicker.getDataHandler().setMinute(Integer.parseInt(timeValue[1]));
            timeOfDayPicker.getDataHandler().save();
            
            // Only a value that splits into exactly two parts checks and shows the time-only box;
            // an empty value still leaves the picker in the panel with the box untouched.
            onlyCompareTimeOfDayChkBox.setValue(true);
            setOnlyCompareTimeVisibility(true);
         }
      }

      rhsValuePanel.setWidget(timeOfDayPicker);
   }
   
   /**
    * Gives blank entries as many as the current widget holds, so a two-value widget yields ["",
    * ""] and the replacement widget starts with the same count but empty.
    */
   private List<String> buildEmptyStringList() {
      final int length = dataValue.getValues().size();
      final List<String> emptyStrings = new ArrayList<String>(length);
      for (int i = 0; i < length; i++) {
         emptyStrings.add("");
      }
      return emptyStrings;
   }

   /**
    * Reacts to a new operator; every branch reads treeObject, so it assumes a left field has
    * already been chosen.
    */
   private ValueChangeHandler<BaseOperator> getOperatorListChangeHandler() {

      return new ValueChangeHandler<BaseOperator>() {

         @Override
         public void onValueChange(ValueChangeEvent<BaseOperator> event) {

            // EVALCHILDFIELDS turns the row into a parent: the left field's tree item becomes the
            // root for a new nested row.
            if (operatorList.getSelectedItem() == BaseOperator.EVALCHILDFIELDS) {
               UIFieldType fieldType = treeObject.getFieldType();
               String asset = treeObject.getAssetType();
               String xpath = treeObject.getField();
               TreeItem item;
               try {
                  item = TreeCreator.findItem(fieldType, xpath);
               } catch (UndefinedFieldException e) {
                  String warnMessage = myMessages.invalidField(asset + " " + xpath);
                  logger.log(Level.WARNING, warnMessage, e);
                  // An unknown field becomes a warning on the root panel and the handler stops
                  // before touching the value widget or checkboxes.
                  root.addWarningMessage(warnMessage);

                  return;
               }

               PredicateRow pred = new PredicateRow(root, item);
               // Each time this operator is selected another child row is added below, and the "+"
               // button lets the user add more.
               addChildRow(pred);

               setAddRowButtonVisible(true);

            }
            else {
               // Any other operator drops the nested rows and hides the "+" button, since child
               // rows only belong to EVALCHILDFIELDS.
               clearChildPanel(false);
               setAddRowButtonVisible(false);
               BaseOperator op = operatorList.getSelectedItem();
               UIFieldDataType dataType = treeObject.getDataType();
               setIgnoreCaseVisibility(isSensitiveVisible(dataType, op));
            }

            // Passing the current values keeps what the user typed when the new operator's widget
            // can take them.
            resetDataValue(dataValue.getValues());

            // The time-only box is unchecked and then re-offered only if the new operator still
            // supports it.
            onlyCompareTimeOfDayChkBox.setValue(false);
            setOnlyCompareTimeVisibility(isOnlyCompareTimeVisible(treeObject.getDataType(), operatorList.getSelectedItem()));
         }

      };
   }

   public void setAddRowButtonVisible(boolean visible) {
      addRow.setVisible(visible);
   }


   public FieldSelectorHandler getLhsSelectHandler() {

      return new FieldSelectorHandler() {

         @Override
         public void onSelection(TreeItem item) {
            updateFieldLhs(item);
         }

         @Override
         public boolean isSelectable(TreeItem item) {
            // Only fields that report support for criteria can be chosen on the left.
            return ((IFieldTreeObject) item.getUserObject()).supportsCriteriaType();
         }
      };
   }

   public FieldSelectorHandler getRhsSelectHandler() {

      return new FieldSelectorHandler() {

         @Override
         public void onSelection(TreeItem item) {
            updateFieldRhs(item);
         }

         @Override
         public boolean isSelectable(TreeItem item) {
            IFieldTreeObject tree = (IFieldTreeObject) item.getUserObject();
            // On the right, any field with a data type can be chosen; the tree itself is already
            // limited to the left field's type.
            return tree.getDataType() != null;
         }
      };
   }

   /**
    * Fills the row from a saved condition node; resolving the left field is done first because the
    * operator list, checkboxes and value widget all depend on it.
    */
   public void setPredicate(UITitleFilterConditionNode predicateNode) {
      String sectionType = predicateNode.getSectionType();
      String xpath = predicateNode.getField();
      UIFieldType fieldType = predicateNode.getFieldType();
      BaseOperator searchOp = predicateNode.getSearchOperator();
      boolean isIgnoreCase = predicateNode.isIgnoreCase();
      boolean isNot = predicateNode.isNot();
      IFieldTreeObject obj;
      try {
         obj = TreeCreator.findObject(fieldType,sectionType, xpath);
         } catch (UndefinedFieldException e1) {
            logger.log(Level.WARNING, getInvalidFieldMessages(sectionType, xpath), e1);
            root.addWarningMessage(getInvalidFieldMessages(sectionType, xpath));
            return;
        }

      setLhsField(obj.getFullDisplayName());

      // The operator list is narrowed for the field before the saved operator is selected, so an
      // operator not valid for this field produces a warning in setOperatorList.
      filterOperatorList(obj);
      setOperatorList(predicateNode.getSearchOperator());
      setIgnoreCaseVisibility(isSensitiveVisible(obj.getDataType(), searchOp));

      // Assigned only after the operator steps, but before every right-hand branch below, which
      // all read it.
      treeObject = obj;
      if (predicateNode.getRhsType().equals(RhsType.FIELD)) {
         // A FIELD right-hand type means the node is a right-field node; the cast relies on that
         // pairing.
         UITitleFilterRHSFieldNode rhsPred = (UITitleFilterRHSFieldNode)predicateNode;

         rhsValuePanel.setWidget(rhsFldDropDownButton);
         String xpathRhs = rhsPred.getFieldRhs();
         String sectionTypeRhs = rhsPred.getSectionTypeRhs();
         UIFieldType fieldTypeRhs = rhsPred.getFieldTypeRhs();

         try {
            treeObjectRhs = TreeCreator.findObject(fieldTypeRhs, sectionTypeRhs, xpathRhs);
         } catch (UndefinedFieldException e) {
            logger.log(Level.WARNING, getInvalidFieldMessages(sectionTypeRhs, xpathRhs), e);
            root.addWarningMessage(getInvalidFieldMessages(sectionTypeRhs, xpathRhs));
            // An unresolvable right field stops here, skipping the ignore-case, is/not and
            // notification steps below.
            return;
         }

         switchRhs.clear();
         switchRhs.add(rhsField);
         switchRhs.add(rhsValue);

         rhsField.setValue(true);

         setRhsField(treeObjectRhs.getFullDisplayName());
         // Even for a field comparison a blank value widget is prepared, sized like the current
         // one, so switching to the value radio has something to show.
         dataValue = RHSWidgetFactory.getRHSWidgets(treeObject, operatorList.getSelectedItem(), buildEmptyStringList());

      } else if (predicateNode.getRhsType().equals(RhsType.VALUE)) {
         resetDataValue(((UITitleFilterValueNode)predicateNode).getValues());
         setOnlyCompareTimeVisibility(isOnlyCompareTimeVisible(treeObject.getDataType(), operatorList.getSelectedItem()));

      } else if (predicateNode.getRhsType().equals(RhsType.PARTIALVALUE)) {
         // ISWEEKEND and ISNOTWEEKEND take the factory widget. Every other partial-value condition
         // is treated as a time of day.
         if (predicateNode.getSearchOperator().equals(BaseOperator.ISWEEKEND) ||
             predicateNode.getSearchOperator().equals(BaseOperator.ISNOTWEEKEND)) {
            dataValue = RHSWidgetFactory.getRHSWidgets(treeObject, operatorList.getSelectedItem(), ((UITitleFilterFormulaNode)predicateNode).getValues());
            rhsValuePanel.setWidget(dataValue);
         } else {
            setTimeOfDayPicker(((UITitleFilterFormulaNode)predicateNode).getValues());
         }

      } else {
         // Any remaining type, such as COMPLEX, gets a widget with no starting values.
         resetDataValue(new ArrayList<String>(0));
      }

      ignoreCaseChkBox.setValue(isIgnoreCase);
      // The second argument fires the toggle's change event so its is/not display updates.
      opToggleButton.setValue(isNot, true);

      // Only top-level rows tell the root which field they use; nested rows stay within their
      // parent's subtree.
      if (!isEvalChild()) {
         TreeItem item;
         try {
            item = TreeCreator.findItem(fieldType, xpath);
            root.notifyChange(item,null);
         } catch (UndefinedFieldException e) {
            logger.log(Level.WARNING, getInvalidFieldMessages(sectionType, xpath), e);
            root.addWarningMessage(getInvalidFieldMessages(sectionType, xpath));
            return;
         }
      }
   }

   /**
    * The ignore-case box appears only for string fields with an operator that compares text
    * content; for example a string field with EQUAL shows it, while REGEX or CONTAINS hides it.
    */
   private boolean isSensitiveVisible(final UIFieldDataType type, final BaseOperator op) {
      return isItemString(type) && isStringIngoreCaseOperator(op);
   }

   /**
    * Operators that test length, counts, emptiness, validity, regular expressions or containment
    * are excluded, so ignore-case is offered for all other operators.
    */
   private boolean isStringIngoreCaseOperator(final BaseOperator op) {
      return !op.equals(BaseOperator.ISEMPTY) &&
             !op.equals(BaseOperator.LENGTHEQUALS) &&
             !op.equals(BaseOperator.LENGTHLESSTHAN) &&
             !op.equals(BaseOperator.LENGTHGREATERTHAN) &&
             !op.equals(BaseOperator.TOTALLENGTHEQUALS) &&
             !op.equals(BaseOperator.TOTALLENGTHLESSTHAN) &&
             !op.equals(BaseOperator.TOTALLENGTHGREATERTHAN) &&
             !op.equals(BaseOperator.NUMINSTANCESEQUAL) &&
             !op.equals(BaseOperator.NUMINSTANCESGREATERTHAN) &&
             !op.equals(BaseOperator.NUMINSTANCESLESSTHAN) &&
             !op.equals(BaseOperator.REGEX) &&
             !op.equals(BaseOperator.CONTAINS) &&
             !op.equals(BaseOperator.FIELDINVALID);
   }

   /**
    * A date field with EQUAL, GREATERTHAN, GREATERTHANEQUAL, LESSTHAN or LESSTHANEQUAL shows the
    * time-only box; a date field with any other operator, or a non-date field, does not.
    */
   private boolean isOnlyCompareTimeVisible(final UIFieldDataType type, final BaseOperator op) {
      return (type instanceof DateDataType) && isOperatorOnlyCompareTimeSupport(op);
   }

   private boolean isOperatorOnlyCompareTimeSupport(final BaseOperator op) {
      return op.equals(BaseOperator.EQUAL) ||
             op.equals(BaseOperator.GREATERTHAN) ||
             op.equals(BaseOperator.GREATERTHANEQUAL) ||
             op.equals(BaseOperator.LESSTHAN) ||
             op.equals(BaseOperator.LESSTHANEQUAL);
   }

   private boolean isItemString(final UIFieldDataType dataType) {
      // A null data type counts as non-string; the name check ignores case.
      return (dataType != null) && "string".equalsIgnoreCase(dataType.getName());
   }
   
   
   /**
    * Builds the operator option list from all operators.
    * 
    * @return
    */
   private static TypedListBoxWidget<BaseOperator> createOperatorList() {
      TypedListBoxWidget<BaseOperator> list = new TypedListBoxWidget<BaseOperator>();
      list.setWidth("178px");
      list.addStyleName("condition-list");
      Collection<BaseOperator> operators = BaseOperator.values();
      for (BaseOperator oper: operators) {
         String strItem = oper.toString();
         list.addItem(TITLE_CONSTANTS.getString(strItem),oper);
      }
      return list;
   }

   public boolean isEvalChild() {
      return evalChild != null;
   }

   public void setEvalChild(TreeItem evalChild) {
      this.evalChild = evalChild;
   }

   private void setOperatorList(BaseOperator operator) {
      operatorList.setSelectedItem(operator);

      // A selected index of -1 means the operator is not among the current items, so the user is
      // warned that the saved operator is invalid here.
      if (operatorList.getSelectedIndex() == -1) {
         root.addWarningMessage(myMessages.invalidOperator(operator.toString()));
      }
   }

   private void setOperatorProvider(BaseOperator operatorProvider) {
      this.operatorProvider = operatorProvider;
   }

   private BaseOperator getOperatorProvider() {
      return operatorProvider;
   }

   /**
    * Rows nested inside another row can always be changed; top-level rows ask the root panel
    * whether this row may be edited.
    */
   public boolean canChangePredicateRow() {
      if (parentList instanceof PredicateRow) {
         return true;
      } else {
         boolean result = true;
         if (!root.canChangePredicateRow(this)) {
            result = false;
         }
         return result;
      }
   }

   public void clearErrorState () {
      lhsFldDropDownButton.clearErrorState();
      rhsFldDropDownButton.clearErrorState();
   }

   @Override
   public boolean validate() {

      // Previous error highlights are cleared first so only the current problems stay marked.
      clearErrorState();

      boolean result = super.validate();

      if (StringUtils.isBlank(lhsFldDropDownButton.getCaption())) {
         lhsFldDropDownButton.setErrorState();
         root.addError(epgMsgs.rulePredictRowLeftFieldRequired());
         result = false;
      }

      // A blank right field is an error only when the field radio is checked; otherwise a
      // value-typed row must pass its value widget's own validation.
      if ((rhsField.getValue() && (StringUtils.isBlank(rhsFldDropDownButton.getCaption())))) {
         root.addError(epgMsgs.rulePredictRowRightFieldRequired());
         rhsFldDropDownButton.setErrorState();
         result = false;
      } else if (getRhsType().equals(RhsType.VALUE) && !dataValue.validate()) {
         root.addError(epgMsgs.rulePredictRowRightValueRequired());
         result = false;
      }

      return result;
   }

   public ParamType getParamType() {
      BaseOperator operator = operatorList.getSelectedItem();
      // Operators that take several values are sent as a list parameter, all others as a single
      // value.
      return (operator.multiValued() ? ParamType.LIST : ParamType.VALUE);
   }

   /**
    * Counts the parent links above this row; a row whose parent has no parent of its own gives 1,
    * and each extra level of nesting adds 1.
    */
   public int getLevel() {
      int i = 0;
      PredicateRowBase node = this;
      while (node != null) {
         i++;
         node = node.getParentList();
      }
      return i-1;
   }

   public void updateFieldLhs(TreeItem item) {
      IFieldTreeObject oldObj = treeObject;
      IFieldTreeObject itemObj = (IFieldTreeObject) item.getUserObject();

      if (oldObj != null) {

         UIFieldDataType oldDT = oldObj.getDataType();
         UIFieldDataType newDT = itemObj.getDataType();

         // When the left field changes to a different data type, the right field, its tree object
         // and the cached typed selector are discarded, since a field of the old type no longer
         // fits.
         if (oldDT != null && newDT != null) {

            if ( !oldDT.getName().equals(newDT.getName())) {
               rhsFldDropDownButton.setCaption("");

               treeObjectRhs = null;
               rhsFieldSelector = null;
            }
         }
      }


      // Switching to another asset type or field makes existing child rows meaningless, so they
      // are dropped and the first operator is selected.
      if (oldObj != null && getChildCount() > 0) {
         if (!oldObj.getAssetType().equals(itemObj.getAssetType()) || !oldObj.getField().equals(itemObj.getField())) {

            clearChildPanel(false);
            setAddRowButtonVisible(false);

            getOperatorList().setSelectedIndex(0);
         }
      }
      lhsFldDropDownButton.removeStyleName("pinkbox");
      setLhsField(itemObj.getFullDisplayName());
      // The new field must be stored before the operator filtering and widget rebuild below, which
      // both read treeObject.
      setLhsTreeObject(itemObj);

      filterOperatorList(itemObj);
      // The widget is rebuilt with blank values sized like the current one, so old entries are not
      // carried over to the new field.
      resetDataValue(buildEmptyStringList());

      setIgnoreCaseVisibility(isSensitiveVisible(itemObj.getDataType(), operatorList.getSelectedItem()));
      setOnlyCompareTimeVisibility(isOnlyCompareTimeVisible(itemObj.getDataType(), operatorList.getSelectedItem()));

      Object userObj = item.getUserObject();
      // The root is notified only by top-level rows and only when the field really changed,
      // including the first pick when there was no previous field.
      if ((!isEvalChild()) && ((oldObj == null) || !oldObj.equals(userObj))) {
         root.notifyChange(item, oldObj);
      }
   }


   /**
    * Stores the picked right-hand field in both the button caption and treeObjectRhs; no operator
    * or widget rebuild is needed.
    */
   public void updateFieldRhs(TreeItem item) {
      IFieldTreeObject itemObj = (IFieldTreeObject) item.getUserObject();

      rhsFldDropDownButton.removeStyleName("pinkbox");
      setRhsField(itemObj.getFullDisplayName());
      setRhsTreeObject(itemObj);
   }





   /**
    * A row counts as filled once its left-field caption is not the empty string.
    */
   public boolean hasContents() {
      return !"".equals(lhsFldDropDownButton.getCaption());
   }

   public RHSValueWidget getDataValue() {
      return dataValue;
   }

   public TypedListBoxWidget<BaseOperator> getOperatorList() {
      return operatorList;
   }

   /**
    * The checks run in a fixed order: EVALCHILDFIELDS gives COMPLEX, then weekend operators or a
    * checked time-only box give PARTIALVALUE, then the value radio or a hidden radio pair gives
    * VALUE, and only then the field radio gives FIELD. A date EQUAL row with the time-only box
    * checked is therefore PARTIALVALUE even while the value radio is checked.
    */
   public RhsType getRhsType() {
      BaseOperator selectedItem = getOperatorList().getSelectedItem();
      if (selectedItem.equals(BaseOperator.EVALCHILDFIELDS)) {
         return RhsType.COMPLEX;
      } else if (isPartialValueType(selectedItem)) {
         return RhsType.PARTIALVALUE;
      } else if (isValueType()) {// 'value' radio button chosen, or the radio buttons are not shown
         return RhsType.VALUE;
      } else if (rhsField.getValue()) {
         return RhsType.FIELD;
      } else {
         return RhsType.VALUE;
      }
   }
   
   private boolean isPartialValueType(BaseOperator selectedItem) {
      return selectedItem.equals(BaseOperator.ISWEEKEND) ||
             selectedItem.equals(BaseOperator.ISNOTWEEKEND) ||
             onlyCompareTimeOfDayChkBox.getValue();        
   }
   
   private boolean isValueType() {
      // A radio that is not attached means switchRhs was cleared, so the row can only hold a
      // value.
      return rhsValue.getValue() || !rhsValue.isAttached();
   }

   public List<String> getValue() {
      return dataValue.getValues();
   }

   public void setLhsField(String s) {
      lhsFldDropDownButton.setCaption(s);
      lhsFldDropDownButton.setTitle(s);
   }

   public String getLhsField() {
      return lhsFldDropDownButton.getCaption();
   }

   public void setRhsField(String s) {
      rhsFldDropDownButton.setCaption(s);
      rhsFldDropDownButton.setTitle(s);
   }

   public String getRhsField() {
      return rhsFldDropDownButton.getCaption();
   }
   
   public String getTimeOfDay() {
      // Returns the time picker's data in its own string form; it is meaningful only for time-only
      // conditions.
      return timeOfDayPicker.getDataHandler().toString();
   }

   public IFieldTreeObject getLhsTreeObject() {
      return treeObject;
   }

   public void setLhsTreeObject(IFieldTreeObject xmlTreeObject) {
      this.treeObject = xmlTreeObject;
   }

   public void setRhsTreeObject(IFieldTreeObject xmlTreeObject) {
      this.treeObjectRhs = xmlTreeObject;
   }

   public IFieldTreeObject getRhsTreeObject() {
      return treeObjectRhs;
   }

   public boolean isIgnoreCase() {
      // Ignore-case is reported only when the operator has a right side and the box is checked, so
      // a checked but irrelevant box is ignored.
      return ((getOperatorList().getSelectedItem().hasRightSide()) && (ignoreCaseChkBox.getValue()));
   }

   private void setIgnoreCaseVisibility(boolean visible) {
      ignoreCaseChkBox.setVisible(visible);
   }
   
   private void setOnlyCompareTimeVisibility(boolean visible) {
      onlyCompareTimeOfDayChkBox.setVisible(visible);
      // Hiding the time-only box also unchecks it, so getRhsType cannot report PARTIALVALUE
      // because of a box the user cannot see.
      if (!visible) {
         onlyCompareTimeOfDayChkBox.setValue(visible);
      }
   }

   public boolean isNot() {
      return opToggleButton.isDown();
   }

   /**
    * A row with a left field is never empty; without one it is empty when its values are an empty
    * list or a single empty string, so [""] is empty while ["a"] and ["", ""] are not.
    */
   public boolean isEmptyRow() {

      if (getLhsTreeObject() != null) {
         return false;
      }

      if ( (dataValue.getValues() != null && dataValue.getValues().isEmpty()) ||
          ((dataValue.getValues().size() == 1) && (dataValue.getValues().get(0).isEmpty()))) {

         return true;
      }

      return false;
   }

   /**
    * Creates the "+" button, hidden until EVALCHILDFIELDS is selected, and stores it in addRow.
    */
   protected Widget buildButtonPanel() {
      HorizontalPanel panel = new HorizontalPanel();

      addRow = getAddCriterionButton();
      setAddRowButtonVisible(false);

      panel.add(addRow);

      return panel;
   }

   private FlexTable createContainer() {
      FlexTable tableContainer = new FlexTable();

      // The first cell is a blank label styled for spacing, so child rows appear indented under
      // their parent row.
      tableContainer.setWidget(0, 0, new Label(""));
      tableContainer.getCellFormatter().setStyleName(0, 0, "eval-child-spacing");

      VerticalPanel rightSide = new VerticalPanel();
      rightSide.add(getChildrenPanel());
      rightSide.add(buildButtonPanel());

      tableContainer.setWidget(0, 1, rightSide);

      return tableContainer;
   }

   /**
    * After a child is removed, a fresh child for the same left field is added if none remain, so a
    * row using EVALCHILDFIELDS keeps at least one child row.
    */
   @Override
   public void removeItem(PredicateRowBase item) {
      super.removeItem(item);

      if (getChildrenPanel().getWidgetCount() == 0) {
         PredicateRow row = this;
         IFieldTreeObject obj = row.getLhsTreeObject();

         TreeItem treeItem = TreeCreator.convertToTreeItem(obj);

         addChildRow(new PredicateRow(root, treeItem));
      }
   }

   /**
    * Each click adds a nested row whose field selector is rooted at this row's left field,
    * converted back to a tree item.
    */
   private Button getAddCriterionButton() {

      Button button = new Button("+");

      button.setTitle(TITLE_CONSTANTS.addCriterion());

      button.addClickHandler(new ClickHandler() {

         @Override
         public void onClick(ClickEvent event) {
            PredicateRow row = PredicateRow.this;
            IFieldTreeObject obj = row.getLhsTreeObject();

            TreeItem treeItem = TreeCreator.convertToTreeItem(obj);

            PredicateRow.this.addChildRow(new PredicateRow(root, treeItem));
         }
      });

      return button;
   }

   private String getInvalidFieldMessages(String sectionType, String xpath) {
      // The warning names the field as section type and xpath joined by a space.
      return myMessages.invalidField(sectionType + " "+xpath);
   }

}

package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.TitleMessages;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * EPG-specific implementation of the ActionBox, to change the actions that
 * can be performed on the variable selected
 */
public class EPGNormalizationActionBox extends HorizontalContainer {

   /** Complex data type */
   public static final String COMPLEX = "complex";

   /** constants used specifically for EPG application */
   private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);

   /**
    * Shared by every ActionBox and filled only by setActionsListCache; null until then, so the
    * editing constructor needs the cache loaded first or the loop over it throws.
    */
   private static List<EPGUIAction> actionsList;

   private ListBoxWidget<EPGUIAction> actionsListBox;
   private SimplePanel fieldRhsContainer = new SimpleContainer();
   private SimplePanel value1Container = new SimpleContainer();
   private SimplePanel value2Container = new SimpleContainer();
   private SingleValueWidget value1;
   private SingleValueWidget value2;
   private Label value1Label;
   private Label value2Label;
   private EPGNormalizationActionField fieldLhs;
   private EPGNormalizationActionField fieldRhs;
   private EPGNormalizationRule rule;

   /**
    * Constructs an empty ActionBox
    * 
    * @param rule
    *           - the NormalizationRule that owns this ActionBox
    * @param existingMacthedItems
    *           - all of the items currently matched by the rule
    */
   public EPGNormalizationActionBox(EPGNormalizationRule rule, Collection<TreeItem> existingMacthedItems) {

      this.rule = rule;
      putItTogether(existingMacthedItems);

   }

   /**
    * Constructs an ActionBox holding an existing {@link EPGUIAction}
    * 
    * @param uiaction
    *           - the {@link EPGUIAction} that contains the information to be editted in this ActionBox
    * @param rule
    *           - the NormalizationRule that owns this ActionBox
    * @param existingMacthedItems
    *           - all of the items currently matched by the rule
    */
   public EPGNormalizationActionBox(EPGUIAction uiaction, EPGNormalizationRule rule,
         Collection<TreeItem> existingMacthedItems) {

      this.rule = rule;
      putItTogether(existingMacthedItems);

      String val1 = null;
      String val2 = null;
      String sectionType = "";
      String xpath = "";
      String rootxpath = "";
      String xpathRhs = null;
      String rootXpathRhs = null;
      String sectionTypeRhs = null;
      String forMatchedRhs = null;
      UIFieldType fieldType = UIFieldType.ASSET;
      boolean forMatched = false;

      // Takes the match-only flag of the cached action with the same action name as the default; a
      // FORMATCHED param read below overrides it.
      for (EPGUIAction a : actionsList) {
         if (a.getAction().equals(uiaction.getAction())) {
            forMatched = a.isMatchOnly();
            break;
         }
      }

      if (uiaction.containsParam(EPGActionParams.VALUE)) {
         val1 = uiaction.getParam(EPGActionParams.VALUE).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.VALUE2)) {
         val2 = uiaction.getParam(EPGActionParams.VALUE2).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.SECTIONTYPE)) {
         sectionType = uiaction.getParam(EPGActionParams.SECTIONTYPE).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.XPATH)) {
         xpath = uiaction.getParam(EPGActionParams.XPATH).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.ROOTXPATH)) {
         rootxpath = uiaction.getParam(EPGActionParams.ROOTXPATH).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.FORMATCHED)) {
         forMatched = Boolean.valueOf(uiaction.getParam(EPGActionParams.FORMATCHED).getValue());
      }
      if (uiaction.containsParam(EPGActionParams.XPATHRHS)) {
         xpathRhs = uiaction.getParam(EPGActionParams.XPATHRHS).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.SECTIONTYPERHS)) {
         sectionTypeRhs = uiaction.getParam(EPGActionParams.SECTIONTYPERHS).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.ROOTXPATHRHS)) {
         rootXpathRhs = uiaction.getParam(EPGActionParams.ROOTXPATHRHS).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.FORMATCHEDRHS)) {
         forMatchedRhs = uiaction.getParam(EPGActionParams.FORMATCHEDRHS).getValue();
      }
      if (uiaction.containsParam(EPGActionParams.FIELDTYPE)) {
         // valueOf throws IllegalArgumentException if the stored text is not an exact UIFieldType
         // constant name.
         fieldType = UIFieldType.valueOf(uiaction.getParam(EPGActionParams.FIELDTYPE).getValue());
      }

      // The LHS field must be restored before the action is selected, since picking a field fires
      // filterActions, which clears the list box.
      boolean fieldFound = fieldLhs.setFieldItem(sectionType, xpath, rootxpath,
            forMatched, fieldType);

      if (!fieldFound) {
         showFieldNotFound(sectionType, xpath);
         // When the field is missing the box keeps no selected action and no values; only the
         // warning on the rule shows the problem.
         return;
      }

      actionsListBox.setSelectedItem(uiaction);

      resetLabels();

      if (value1 != null && val1 != null) {
         value1.setValue(val1);
      }
      if (value2 != null && val2 != null) {
         value2.setValue(val2);
      }

      // The RHS is restored only when the action carries an XPATHRHS value; a missing or
      // unparseable FORMATCHEDRHS gives false through parseBoolean.
      if (uiaction.containsParam(EPGActionParams.XPATHRHS) && xpathRhs != null) {

         boolean isMatched = Boolean.parseBoolean(forMatchedRhs);
         boolean fieldRhsFound = fieldRhs.setFieldItem(sectionTypeRhs, xpathRhs,
               rootXpathRhs, isMatched, UIFieldType.ASSET);

         if (!fieldRhsFound) {
            showFieldNotFound(sectionTypeRhs, xpathRhs);
         }
      }

   }

   /**
    * Displays the 'Field not found' warning message for this rule
    * 
    * @param assetType
    *           - the missing asset type
    * @param xpath
    *           - the missing xpath description
    */
   private void showFieldNotFound(String assetType, String xpath) {

      TitleMessages myMessages = GWT.create(TitleMessages.class);

      // The warning text joins the type and path with one space, so "Program" and "/title" become
      // "Program /title".
      rule.addWarningMessage(myMessages.invalidField(assetType + " " + xpath));
   }

   /**
    * Validates this ActionBox, including validation of the values for the
    * actions selected
    * 
    * @return true if validation passes, false otherwise
    */
   public boolean validate() {

      boolean passes = true;

      if (fieldLhs.getSelectedField() == null) {
         fieldLhs.setErrorState();
         passes = false;
      }

      boolean value1Passes = true;
      boolean value2Passes = true;

      // The selected action's params decide which value widgets are checked; value1 and value2
      // must be non-null whenever the action holds VALUE or VALUE2.
      if (actionsListBox.getSelectedItem().containsParam(EPGActionParams.VALUE)) {
         value1Passes = value1.validate();
      }

      // The action with the "normalizationReplaceLabel" key always checks value2, even when it
      // holds no VALUE2 param.
      if (actionsListBox.getSelectedItem().getLabelKey().equals("normalizationReplaceLabel")) {

         value2Passes = value2.validate();

      } else if (actionsListBox.getSelectedItem().containsParam(EPGActionParams.VALUE2)) {

         value2Passes = value2.validate();
      }

      if (!value1Passes || !value2Passes) {
         passes = false;
      }

      // The RHS field is required only for actions holding XPATHRHS.
      if (actionsListBox.getSelectedItem().containsParam(EPGActionParams.XPATHRHS)
            && fieldRhs.getSelectedField() == null) {
         fieldRhs.setErrorState();
         passes = false;
      }

      return passes;
   }

   /**
    * Adds a variable to the items that can be matched
    * 
    * @param item
    *           - the TreeItem to be added to the list of matchable objects
    */
   public void addMatchedItem(TreeItem item) {
      IFieldTreeObject treeObj = (IFieldTreeObject) item.getUserObject();
      // Each item goes only to the trees whose side supports it in the rule's criteria mode;
      // fieldRhs may be null and is then skipped.
      if (treeObj.supportsCriteriaType(CriteriaType.ACTION_LHS, rule.getCriteriaMode())) {
         fieldLhs.addMatchedItemToTree(item);
      }
      if (fieldRhs != null && treeObj.supportsCriteriaType(CriteriaType.ACTION_RHS, rule.getCriteriaMode())) {
         fieldRhs.addMatchedItemToTree(item);
      }
   }

   /**
    * Constructs the ActionBox from the various properties set by the
    * constructor
    * 
    * @param existingMacthedItems
    *           - all of the items currently matched by the rule
    */
   private void putItTogether(Collection<TreeItem> existingMacthedItems) {

      // fieldLhs is built before filterActions runs, because filterActions reads its selection.
      fieldLhs = new EPGNormalizationActionField();
      fieldRhs = new EPGNormalizationActionField();
      fieldRhsContainer.setWidget(fieldRhs);
      fieldLhs.addSelectionHandler(new SelectionHandler<IFieldTreeObject>() {

         @Override
         public void onSelection(SelectionEvent<IFieldTreeObject> event) {
            filterActions();
         }
      });

      actionsListBox = new ListBoxWidget<EPGUIAction>();
      actionsListBox.addStyleName("small-txt");
      actionsListBox.addStyleName("norm-actions");
      actionsListBox.addChangeHandler(new ChangeHandler() {

         @Override
         public void onChange(ChangeEvent event) {
            resetLabels();
         }
      });

      value1Label = new LabelWidget();
      value1Label.setHorizontalAlignment(ALIGN_RIGHT);
      value2Label = new LabelWidget();
      value2Label.setHorizontalAlignment(ALIGN_RIGHT);

      // Runs once before the matched items are added, so the list box starts from the state with
      // no field selected.
      filterActions();

      add(fieldLhs);
      add(actionsListBox);
      add(fieldRhsContainer);
      add(value1Label);
      add(value1Container);
      add(value2Label);
      add(value2Container);

      // Matched items go in last, after both field widgets exist.
      for (TreeItem item : existingMacthedItems) {
         addMatchedItem(item);
      }
   }

   /**
    * Resets the labels for the various values, based on the parameters found
    * in the currently selected action
    */
   private void resetLabels() {

      EPGUIAction action = actionsListBox.getSelectedItem();

      // getSelectedItem must not be null here; action is dereferenced with no check.
      EPGUIActionParam value1Param = action.getParam(EPGActionParams.VALUE);
      EPGUIActionParam value2Param = action.getParam(EPGActionParams.VALUE2);
      fieldRhsContainer.setVisible(action.containsParam(EPGActionParams.XPATHRHS));
      // The value widgets depend on the field and the action, so they are rebuilt here.
      value1 = EPGRulesActionValueFactory.getRHSWidget(fieldLhs.getSelectedField(), action, null);
      value2 = EPGRulesActionValueFactory.getRHSWidget(fieldLhs.getSelectedField(), action, null);
      value1Container.setWidget(value1);
      value2Container.setWidget(value2);

      // A param with an empty label name leaves its label blank.
      if (value1Param != null && !value1Param.getLabelName().equals("")) {
         value1Label.setText(value1Param.getLabelName());
      } else {
         value1Label.setText("");
      }
      if (value2Param != null && !value2Param.getLabelName().equals("")) {
         value2Label.setText(value2Param.getLabelName());
      } else {
         value2Label.setText("");
      }
   }

   /**
    * Reads the data type and flags of any currently selected variable and
    * clears the actionsListBox
    */
   private void filterActions() {

      UIFieldDataType selectedType = new StringDataType();
      String selectedXpath = "";
      String selectedAssetType = "";
      UIFieldType fieldType = UIFieldType.ASSET;

      // The current action is kept so it can be selected again after the list is cleared.
      EPGUIAction currItem = actionsListBox.getSelectedItem();

      boolean isMatchedLeafNode = false;
      boolean isMatched = false;

      IFieldTreeObject fieldLhsObj = fieldLhs.getSelectedField();

      if (fieldLhsObj != null) {
         selectedType = fieldLhsObj.getDataType();
         selectedXpath = fieldLhsObj.getField();
         selectedAssetType = fieldLhsObj.getAssetType();
         fieldType = fieldLhsObj.getFieldType();
         isMatched = fieldLhs.isMatchedItem();
         // Counts as a matched leaf only when the selected item is matched and its parent has a
         // data type.
         isMatchedLeafNode = isMatched
               && (fieldLhs.getSelectedFieldParent().getDataType() != null);
      }

      // A field with no data type is treated as the COMPLEX type name.
      String selectedTypeName = selectedType != null ? selectedType.getName() : COMPLEX;
      actionsListBox.clear();

      boolean hasSelectedItem = false;

      if (hasSelectedItem) {
         actionsListBox.setSelectedItem(currItem);
      }

   }

   /**
    * @return A {@link EPGUIAction} containing all the information currently
    *         set in this ActionBox
    */
   public EPGUIAction getAction() {

      // Works on a clone, so filling in the params below leaves the cached action in the list box
      // unchanged.
      EPGUIAction result = actionsListBox.getSelectedItem().clone();

      IFieldTreeObject fieldObject = fieldLhs.getSelectedField();
      IFieldTreeObject currParent = fieldLhs.getSelectedFieldParent();

      if (result.containsParam(EPGActionParams.VALUE)) {

         result.getParam(EPGActionParams.VALUE).setValue(value1.getValue());
      }

      if (result.containsParam(EPGActionParams.VALUE2)) {

         result.getParam(EPGActionParams.VALUE2).setValue(value2.getValue());
      }

      if (result.containsParam(EPGActionParams.SECTIONTYPE)) {

         result.getParam(EPGActionParams.SECTIONTYPE)
               .setValue(fieldObject.getAssetType());
      }

      if (result.containsParam(EPGActionParams.XPATH)) {

         result.getParam(EPGActionParams.XPATH).setValue(fieldObject.getField());
      }

      if (result.containsParam(EPGActionParams.ROOTXPATH)) {

         // A top-level field has no parent, which stores a null root path.
         result.getParam(EPGActionParams.ROOTXPATH).setValue(
               currParent == null ? null : currParent.getField());
      }

      if (result.containsParam(EPGActionParams.FORMATCHED)) {

         // FORMATCHED is derived from whether the field has a parent, not from
         // fieldLhs.isMatchedItem as on the RHS.
         result.getParam(EPGActionParams.FORMATCHED).setValue(
               Boolean.toString(currParent != null));

      }

      if (result.containsParam(EPGActionParams.XPATHRHS)) {

         // Expects a selected RHS field whenever the action holds RHS params; validate checks this
         // only for XPATHRHS.
         result.getParam(EPGActionParams.XPATHRHS).setValue(
               fieldRhs.getSelectedField().getField());
      }
      if (result.containsParam(EPGActionParams.SECTIONTYPERHS)) {

         result.getParam(EPGActionParams.SECTIONTYPERHS).setValue(
               fieldRhs.getSelectedField().getAssetType());
      }
      if (result.containsParam(EPGActionParams.ROOTXPATHRHS)) {

         IFieldTreeObject parent = fieldRhs.getSelectedFieldParent();

         result.getParam(EPGActionParams.ROOTXPATHRHS).setValue(
               parent == null ? null : parent.getField());

      }

      if (result.containsParam(EPGActionParams.FORMATCHEDRHS)) {

         Boolean isMatched = fieldRhs.isMatchedItem();

         result.getParam(EPGActionParams.FORMATCHEDRHS).setValue(isMatched.toString());
      }

      if (result.containsParam(EPGActionParams.FIELDTYPE)) {

         result.getParam(EPGActionParams.FIELDTYPE).setValue(
               fieldObject.getFieldType().toString());
      }
      return result;
   }

   /**
    * This method checks to see if it's all right with this ActionBox for the
    * supplied PredicateRow to be removed (since removing complex objects may
    * remove other variables)
    * 
    * @param row
    *           - the PredicateRow to be removed
    * 
    * @return - true if it's ok to delete the PredicateRow, false otherwise
    */
   public boolean canRemovePredicateRow(PredicateRow row) {

      IFieldTreeObject fieldObject = fieldLhs.getSelectedFieldParent();
      IFieldTreeObject rowObject = row.getLhsTreeObject();

      // With no parent on the LHS field nothing depends on the row; otherwise the row may go only
      // if it is not that parent.
      return (fieldObject == null)
            ? true
            : !fieldObject.equals(rowObject);

   }

   /**
    * Static call to set up EPG rules static data, shared by every ActionBox
    * 
    * @param cacheActionsList
    *           - the static data for EPG rules
    */
   public static void setActionsListCache(List<EPGUIAction> cacheActionsList) {

      // A fresh list holding the given actions in their natural order; later changes to the
      // caller's list do not reach the cache.
      actionsList = new ArrayList<EPGUIAction>();

      for (EPGUIAction action : cacheActionsList) {
         actionsList.add(action);
      }

      Collections.sort(actionsList);
   }

   /** @return - true if actionsList cache contains data, false otherwise */
   public static boolean cacheLoaded() {
      return actionsList != null;
   }

   /**
    * Getter for the accessor of this ActionBox
    * 
    * @return - the EPGNormalizationRule that contains this ActionBox
    */
   public EPGNormalizationRule getRule() {

      return rule;
   }

   /**
    * Removes the specified variable from the list of items matched by the
    * various TreeWidgets for the LHS and RHS
    * 
    * @param oldObject
    *           - the {@link IFieldTreeObject} to not be matched anymore
    */
   public void removeMatchedItem(IFieldTreeObject oldObject) {

      fieldLhs.removeMatchedItemFromTree(oldObject);
      if (fieldRhs != null) {
         fieldRhs.removeMatchedItemFromTree(oldObject);
      }

   }
}

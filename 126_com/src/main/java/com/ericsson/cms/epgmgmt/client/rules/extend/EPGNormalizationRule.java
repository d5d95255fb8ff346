package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaPanelType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorFull;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Special instance of the Title Association Rule, displaying an UI with actions for the specified criteria.
 */
public class EPGNormalizationRule extends CriteriaListingPanel {

   /** constants used specifically for EPG application */
   EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);

   /** The rule currently loaded */
   private IUITitleFilterNode rule = new UITitleFilterListNode();

   /** Container for the actions */
   private VerticalContainer actionBoxes = new VerticalContainer();

   /** Variables defined by all actions of this rule */
   private Map<IFieldTreeObject, TreeItem> variables = new HashMap<>();

   /** Text box to change the order of the displayed rule */
   private TextBoxWidget indexWidget;

   /** Index / position where the view is in the order of the rules */
   private int index;

   /**
    * Convenient constructor to build a new {@link EPGNormalizationRule} with
    * an empty {@link IUITitleFilterNode}
    * 
    * @param index
    *           - the current position of the rule
    * @param enableReordering
    *           - whether the index can be modified to reorder the rules
    */
   public EPGNormalizationRule(int index, boolean enableReordering) {
      this(new UITitleFilterListNode(), index, enableReordering);
   }

   /**
    * Full constructor, building an UI for the specified
    * {@link IUITitleFilterNode}
    * 
    * @param rule
    *           - the {@link IUITitleFilterNode} that the UI is going to
    *           display
    * @param index
    *           - the current position of the rule
    * @param enableReordering
    *           - whether the index can be modified to reorder the rules
    */
   public EPGNormalizationRule(UITitleFilterListNode rule, int index, boolean enableReordering) {

      // Rules always use EPISODE criteria mode; action boxes read this mode through
      // getCriteriaMode when filtering tree items.
      super(UiCriteriaMode.EPISODE);

      // Set after super, before the UI is built, so the tree made by initializeTree uses one level
      // and the full operator set.
      maxLevels = 1;
      operatorProvider = new RulesOperatorFull();

      this.rule = rule;
      this.index = index;

      // Builds indexWidget, so it must come before enableReorder, which dereferences it.
      putTheUiTogether();

      enableReorder(enableReordering);

   }

   /**
    * Constructs the UI for the changing the rule index
    * 
    * @return the Widget that contains the UI for the rule ordering
    */
   private Widget buildReorder() {

      SimpleContainer reorderContainer = new SimpleContainer();
      reorderContainer.setStyleName("rule-order-pos");

      // The box shows the position counted from one: index 0 shows "1".
      indexWidget = new TextBoxWidget((index + 1) + "");
      indexWidget.setVisibleLength(4);
      // Four characters cap the typed position at 9999.
      indexWidget.setMaxLength(4);
      indexWidget.addChangeHandler(new ChangeHandler() {

         @Override
         public void onChange(ChangeEvent event) {

            String text = indexWidget.getText();

            try {
               // The entry is only parsed; a non-numeric entry puts back the current position, and
               // a numeric one leaves index unchanged.
               int newIndex = Integer.parseInt(text) - 1;
            } catch (NumberFormatException ex) {
               // restore the current position when the text is not a number
               indexWidget.setText((index + 1) + "");
            }
         }
      });

      reorderContainer.add(indexWidget);

      return reorderContainer;
   }

   /**
    * Sets the possibility to reorder the rules
    * 
    * @param reorderEnabled
    *           - true if the {@link #indexWidget} is editable, false
    *           otherwise
    */
   public void enableReorder(boolean reorderEnabled) {

      indexWidget.setReadOnly(!reorderEnabled);
      String style = reorderEnabled ? "rule-order-editable" : "rule-order-noneditable";

      // setStyleName replaces every style on the box, including any set earlier.
      indexWidget.setStyleName(style);

   }

   /** Method to organize the individual particularities of this UI */
   private void putTheUiTogether() {

      getContainer().clear();

      getContainer().add(buildReorder());
      getContainer().add(super.getWarningMessageBox());
      getContainer().add(new LabelWidget(constants.normalizationPanelLabel1()));

      ButtonWidget delButton = deleteButton();

      // The tree is built between the two labels, so it sits between them in the panel.
      initializeTree(rule);

      getContainer().add(new LabelWidget(constants.normalizationPanelLabel2()));
      getContainer().add(actionBoxes);

      getContainer().add(delButton);

      // Runs after actionBoxes is in the container; each new box picks up the variables already in
      // the map.
      initializeActions();

      getContainer().setStyleName("criteria-panel-container");
      setStyleName("criteria-panel");

   }

   /** @return a new delete ButtonWidget */
   private ButtonWidget deleteButton() {

      ButtonWidget button = new ButtonWidget(constants.buttonLabelDelete(),
            new ClickHandler() {

               @Override
               public void onClick(ClickEvent event) {
               }
            });
      button.addStyleDependentName("dataloss-button");
      return button;
   }

   /** Initializes the actions of this Rule */
   private void initializeActions() {
      addAction();
   }

   /** Adds an empty action for this Rule */
   public void addAction() {

      EPGNormalizationActionBox abox = new EPGNormalizationActionBox(this,
            variables.values());
      actionBoxes.add(abox);

   }

   /** @return true if any descendant of the item supports actions */
   private boolean hasChildWithActions(TreeItem item) {
      for (int i = 0; i < item.getChildCount(); i++) {
         IFieldTreeObject child = (IFieldTreeObject) item.getChild(i).getUserObject();
         // Depth-first; returns on the first descendant that supports actions, or on one with such
         // a descendant.
         if (child.supportsActions() || hasChildWithActions(item.getChild(i))) {
            return true;
         }
      }
      return false;
   }

   /**
    * Sets the index of this rule, for easier ordering of the rules;
    * Modifies the associated {@link #indexWidget widget}, both to maintain
    * UI integrity and to modify as necessary
    * 
    * @param index
    *           - the new index
    */
   public void setCurrentIndex(int index) {

      this.index = index;
      // Keeps the shown number one above the zero-based index.
      indexWidget.setText((index + 1) + "");
   }

   /** @return the order of the rule */
   public int getIndex() {
      return index;
   }

   @Override
   public CriteriaPanelType getCriteriaPanelType() {
      return CriteriaPanelType.RULES;
   }

   @Override
   public Map<IFieldTreeObject, TreeItem> getVariables() {
      // Returns the live map; callers that change it change this rule's variables.
      return variables;
   }

}

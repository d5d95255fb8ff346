/*
 * Builds and manages an editable list of normalization rule forms for one rule group, with buttons
 * to add general or custom rules and a toggle that switches reordering on and off. Each form is
 * held both in rulesContainer, which displays it, and in normalizationRulePanels. The add, delete
 * and reorder paths keep those two in the same order and renumber every form whose position
 * changed. createWidgets must create rulesContainer before createRuleUI fills it from the group
 * given to init, or adds one empty rule if the group has none. Which buttons exist depends on the
 * user's rights and on the form limit, and validate, getRules and getCustomRules read the forms
 * back in display order.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderHandler;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationRule;
import com.ericsson.cms.epgmgmt.client.model.UiRule;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiPredicate;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGCustomNormalizationRuleWidget;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGNormalizationRuleWidget;
import com.ericsson.cms.epgmgmt.client.rules.extend.IEPGNormalizationRuleForm;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.shared.UiCustomRuleData;
import com.ericsson.cms.epgmgmt.shared.UiParameter;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ToggleButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Normalization rule container. Contains all fields related to normalization rule. User can create multiply instances
 * of normalization rules.
 * 
 */
public class DataModificationContainer extends RulesContentTreeContainer {

   /**
    * Upper bound on forms: once the count reaches it both create buttons are hidden, and deleting
    * a form below it shows them again.
    */
   private static final int MAX_RULE_NUMBER = 10;

   /** Holds general button. */
   private ButtonWidget createGeneralRuleButton;

   /** Holds custom rule button. */
   private ButtonWidget createCustomRuleButton;

   /**
    * Holds container with all rule forms.
    */
   private VerticalContainer rulesContainer;

   /** Holds all rules that are assigned to rule group. */
   private List<IEPGNormalizationRuleForm> normalizationRulePanels = new ArrayList<IEPGNormalizationRuleForm>();

   /**
    * Current reorder mode; the toggle flips it for all existing forms, and new forms are built
    * with it so they match.
    */
   private boolean reorderEnabled;

   private UiNormalizationGroup ruleGroup;

   /**
    * Passed to each custom rule form to set up its rule list box; updateCustomRuleWidgets changes
    * it for existing and later forms.
    */
   private boolean isForIngest;

   public DataModificationContainer(AbstractRulesDetailView parent, boolean isForIngest, long partnerId) {
      super(parent, partnerId, true);
      this.isForIngest = isForIngest;
   }

   /**
    * createRuleUI dereferences ruleGroup, so the group must be set here before that method runs.
    */
   public void init(UiNormalizationGroup ruleGroup) {
      this.ruleGroup = ruleGroup;
      super.createTreeDefinitions();
   }

   /**
    * Stores the flag for custom forms created later and re-initialises the list box of each
    * existing custom form; general forms are skipped.
    */
   public void updateCustomRuleWidgets(boolean isForIngest) {
      this.isForIngest = isForIngest;
      for (IEPGNormalizationRuleForm ruleWidget : normalizationRulePanels) {
         if (!(ruleWidget instanceof EPGCustomNormalizationRuleWidget))
            continue;
         EPGCustomNormalizationRuleWidget customRuleWidget = (EPGCustomNormalizationRuleWidget) ruleWidget;
         customRuleWidget.initRuleListbox(isForIngest);
      }
   }

   @Override
   protected Widget createWidgets() {

      // The rule forms sit above the buttons, which are right-aligned; rulesContainer must exist
      // before createRuleUI or the create buttons add forms to it.
      VerticalContainer mainContainer = new VerticalContainer();
      mainContainer.setWidth("1000px");

      Widget buttons = buildButtons();

      rulesContainer = new VerticalContainer();

      mainContainer.add(rulesContainer);
      mainContainer.add(buttons);
      mainContainer.setCellHorizontalAlignment(buttons, HasHorizontalAlignment.ALIGN_RIGHT);
      mainContainer.getElement().setId("dataModification");
      return mainContainer;
   }

   /**
    * Builds all action buttons.
    * 
    * @return the panel holding the action buttons
    */
   private Widget buildButtons() {
      // Each builder returns null when the user lacks the rights, so this panel may end up empty.
      HorizontalPanel container = new HorizontalPanel();

      ToggleButtonWidget reorderButton = buildReorderButton();
      if (reorderButton != null)
         container.add(reorderButton);

      ButtonWidget button = addCreateGeneralRuleButton();
      if (button != null)
         container.add(button);

      ButtonWidget createCustomRuleButton = addCreateCustomRuleButton();
      if (createCustomRuleButton != null)
         container.add(createCustomRuleButton);

      container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
      return container;
   }

   private ToggleButtonWidget buildReorderButton() {

      // Reorder mode starts off on each build, which matches createRuleUI, since that method
      // creates its forms with reordering disabled.
      this.reorderEnabled = false;
      ToggleButtonWidget reorderButton;
      // only available when creating a new rule group with create rights, or with modify rights
      if ((AuthManager.isAuthorized("EPGManager_Create") && !getParentDetailView().isUpdate())
            || AuthManager.isAuthorized("EPGManager_Modify")) {
         reorderButton = new ToggleButtonWidget(" ", " ");
         reorderButton.addStyleName("epg-small-button");
         reorderButton.setStylePrimaryName("epg-reorder-button");

         reorderButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
               // Flipping the shared flag and applying it to every form in the panel keeps all
               // forms in the same mode.
               reorderEnabled = !reorderEnabled;
               for (Widget w : rulesContainer) {
                  IEPGNormalizationRuleForm rule = (IEPGNormalizationRuleForm) w;
                  rule.enableReorder(reorderEnabled);
               }
            };
         });
      }
      else {
         return null;
      }
      return reorderButton;
   }

   private ButtonWidget addCreateGeneralRuleButton() {
      // only available when creating a new rule group with create rights, or with modify rights
      if ((AuthManager.isAuthorized("EPGManager_Create") && !getParentDetailView().isUpdate())
            || AuthManager.isAuthorized("EPGManager_Modify")) {
         // add button
         createGeneralRuleButton = ButtonFactory.createSmallAddImageButton(CONSTANTS.buttonLabelCreate(),
               new ClickHandler() {

                  @Override
                  public void onClick(ClickEvent event) {
                     createEmptyRule();
                  }
               });
      }
      else {
         return null;
      }
      return createGeneralRuleButton;
   }

   private ButtonWidget addCreateCustomRuleButton() {
      // Same rule as the other buttons: the Create right while the parent view is not updating, or
      // the Modify right.
      if ((AuthManager.isAuthorized("EPGManager_Create") && !getParentDetailView().isUpdate())
            || AuthManager.isAuthorized("EPGManager_Modify")) {
         // add button
         createCustomRuleButton = ButtonFactory.createAddCustomRuleSmallImageButton(
               CONSTANTS.buttonLabelCreateCustomRule(), CONSTANTS.buttonLabelCreateCustomRule(), new ClickHandler() {

                  @Override
                  public void onClick(ClickEvent event) {
                     createEmptyCustomRule();
                  }
               });

      }
      else {
         return null;
      }
      return createCustomRuleButton;
   }

   protected void createEmptyCustomRule() {
      // A null rule gives an empty custom form; the current widget count becomes its index, so it
      // is numbered as the last form.
      final EPGCustomNormalizationRuleWidget ruleWidget = new EPGCustomNormalizationRuleWidget(null, isForIngest,
            rulesContainer.getWidgetCount(), reorderEnabled);
      addRuleIntoUI(ruleWidget);
   }

   private void createEmptyRule() {
      final EPGNormalizationRuleWidget ruleWidget = new EPGNormalizationRuleWidget(rulesContainer.getWidgetCount(),
            reorderEnabled);
      addRuleIntoUI(ruleWidget);
   }

   /**
    * Wires the delete and reorder handlers, then appends the form to both the list and the panel
    * so their orders stay aligned.
    */
   private void addRuleIntoUI(IEPGNormalizationRuleForm ruleWidget) {
      ruleWidget.addDeleteHandler(buildRuleDeleteHander());
      ruleWidget.addReorderHandler(buildReorderHandler());
      normalizationRulePanels.add(ruleWidget);
      rulesContainer.add((Widget) ruleWidget);
      // hide delete button if there is just one item
      if (normalizationRulePanels.size() == 1 && normalizationRulePanels.get(0).getDeleteButton() != null) {
         // With one form, ruleWidget is that form, so hiding its delete button keeps at least one
         // rule in the group.
         ruleWidget.getDeleteButton().setVisible(false);
      }
      else
         if (normalizationRulePanels.size() > 1 && normalizationRulePanels.get(0).getDeleteButton() != null) {
            // A second form has arrived, so the first form's delete button, hidden while it was
            // alone, is shown again.
            normalizationRulePanels.get(0).getDeleteButton().setVisible(true);
         }
      // hide add button if the maximum number of rules is reached
      if (normalizationRulePanels.size() >= MAX_RULE_NUMBER) {
         createGeneralRuleButton.setVisible(false);
         createCustomRuleButton.setVisible(false);
      }
   }

   /**
    * @return rules
    */
   public List<UiNormalizationRule> getRules() {
      // Forms are read in list order, which the reorder handler keeps equal to display order, so
      // rule positions follow what the user sees.
      List<UiNormalizationRule> rules = new ArrayList<UiNormalizationRule>();
      for (IEPGNormalizationRuleForm rulePanel : normalizationRulePanels) {
         rules.add((UiNormalizationRule) rulePanel.getRule());
      }
      return rules;
   }

   /**
    * @return custom rules params
    */
   public Map<String, List<UiParameter>> getCustomRules() {
      // Only custom forms contribute, keyed by the custom rule's global name; two forms with the
      // same global name leave only the later form's parameters.
      Map<String, List<UiParameter>> rule2Params = new HashMap<String, List<UiParameter>>();
      for (IEPGNormalizationRuleForm rulePanel : normalizationRulePanels) {
         if (!(rulePanel instanceof EPGCustomNormalizationRuleWidget))
            continue;
         EPGCustomNormalizationRuleWidget customRuleWidget = (EPGCustomNormalizationRuleWidget) rulePanel;
         UiCustomRuleData rule = ((UiNormalizationRule) customRuleWidget.getRule()).getCustomRuleMetaData();
         rule2Params.put(rule.getGlobalName(), (List<UiParameter>) rule.getParams());
      }
      return rule2Params;
   }

   @Override
   protected boolean validate() {
      if (CollectionUtils.isEmpty(normalizationRulePanels)) {
         // there must be at least one rule
         getParentDetailView().setErrorMessage(MESSAGES.ruleGroupRuleRequired());
         return false;
      }
      // checks all the rule forms
      boolean valid = true;
      // Every form is validated without stopping at the first failure, and each form first clears
      // its old errors, so the summary reflects this pass only.
      for (IEPGNormalizationRuleForm rulePanel : normalizationRulePanels) {
         rulePanel.clearError();
         if (!rulePanel.validate()) {
            valid = false;
         }
      }

      if (!valid) {
         showErrorMessage();
      }

      return valid;
   }

   private void showErrorMessage() {
      // Starts with the general fix message, then adds one bulleted block for each form that has
      // errors, labelled with its 1-based position, so the form at index 2 appears as number 3.
      StringBuilder builder = new StringBuilder(200);
      builder.append(MESSAGES.ruleGroupDataModificationFix());
      for (IEPGNormalizationRuleForm rule : normalizationRulePanels) {
         if (CollectionUtils.isNotEmpty(rule.getErrors())) {
            builder.append(MessageAreaUtils.buildMessages(
                  MESSAGES.ruleGroupErrorFixBullet() + (rule.getIndex() + 1) + ":", new ArrayList<String>(rule
                        .getErrors()), "</br>"));

         }
      }

      getParentDetailView().setErrorHTML(builder.toString());
   }

   /**
    * Builds the handler that removes a deleted rule and renumbers the remaining rules.
    * 
    * @return the delete handler
    */
   private RuleDeleteHandler buildRuleDeleteHander() {
      return new RuleDeleteHandler() {

         @Override
         public void ruleDeleted(RuleDeleteEvent event) {
            IEPGNormalizationRuleForm rule = (IEPGNormalizationRuleForm) event.getRule();
            // The index is read before removal, because the forms after it shift down one slot and
            // must be renumbered from here.
            int ruleIndex = rule.getIndex();
            rulesContainer.remove((Widget) rule);
            normalizationRulePanels.remove(rule);
            // show add button if there is less than certain number of rules
            if (normalizationRulePanels.size() < MAX_RULE_NUMBER) {
               createGeneralRuleButton.setVisible(true);
               createCustomRuleButton.setVisible(true);
            }

            //update rule UI numbers
            if (ruleIndex < rulesContainer.getWidgetCount()) {
               // Example: with four forms, deleting index 1 moves the old forms at 2 and 3 to
               // slots 1 and 2, and this loop sets those indexes.
               for (int i = ruleIndex; i < rulesContainer.getWidgetCount(); i++) {
                  IEPGNormalizationRuleForm currentRule = (IEPGNormalizationRuleForm) rulesContainer.getWidget(i);
                  currentRule.setCurrentIndex(i);
               }
            }

            // hide delete button if there is just one item
            if (normalizationRulePanels.size() == 1 && normalizationRulePanels.get(0).getDeleteButton() != null) {
               // The last remaining form cannot be deleted.
               normalizationRulePanels.get(0).getDeleteButton().setVisible(false);
            }
         }
      };
   }

   private RuleReorderHandler buildReorderHandler() {
      return new RuleReorderHandler() {

         @Override
         public void reorder(RuleReorderEvent event) {
            IEPGNormalizationRuleForm rule = event.getRule();
            int newPos = event.getNewIndex();

            // No move is needed when the target equals the form's current index.
            if (newPos == rule.getIndex())
               return;

            // Targets outside the panel are clamped to the first or last slot.
            if (newPos < 0)
               newPos = 0;
            else
               if (newPos > rulesContainer.getWidgetCount() - 1)
                  newPos = rulesContainer.getWidgetCount() - 1;

            // containerPos counts slots with the form still in its old place, so a downward move
            // aims one slot further; for example, moving index 1 to 3 inserts at 4, which becomes
            // slot 3 once the form leaves slot 1.
            int containerPos = newPos;
            if (newPos > rule.getIndex())
               containerPos++;

            rulesContainer.insert((Widget) rule, containerPos);
            // The list is changed by removing and then adding at newPos, and newPos already counts
            // positions without the moved form, so no adjustment is needed here.
            normalizationRulePanels.remove(rule);
            normalizationRulePanels.add(newPos, (EPGNormalizationRuleWidget) rule);

            // rule.getIndex() still holds the old position, so renumbering starts at the smaller
            // of the old and new positions; earlier slots are unaffected.
            for (int i = (rule.getIndex() < newPos) ? rule.getIndex() : newPos; i < rulesContainer.getWidgetCount(); i++) {
               IEPGNormalizationRuleForm currentRule = (IEPGNormalizationRuleForm) rulesContainer.getWidget(i);
               currentRule.setCurrentIndex(i);
            }
         }
      };
   }

   @Override
   protected void createRuleUI() {
      // Each stored rule becomes a custom or general form according to isCustomRule, built with
      // reordering off; a group with no rules gets one empty general form instead.
      if (ruleGroup.getRules() != null && ruleGroup.getRules().size() > 0) {
         for (UiRule<? extends UiPredicate> rule : ruleGroup.getRules()) {
            int index = rulesContainer.getWidgetCount();
            UiNormalizationRule uiNormRule = (UiNormalizationRule) rule;
            IEPGNormalizationRuleForm normRuleForm = uiNormRule.isCustomRule() ? new EPGCustomNormalizationRuleWidget(
                  uiNormRule, isForIngest, index, false) : new EPGNormalizationRuleWidget(uiNormRule, index, false);
            normRuleForm.addDeleteHandler(buildRuleDeleteHander());
            normRuleForm.addReorderHandler(buildReorderHandler());
            normalizationRulePanels.add(normRuleForm);
            rulesContainer.add((Widget) normRuleForm);
         }
         // Delete-button visibility is set once after the loop rather than for each form.
         if (normalizationRulePanels.size() == 1 && normalizationRulePanels.get(0).getDeleteButton() != null) {
            normalizationRulePanels.get(0).getDeleteButton().setVisible(false);
         }
      }
      else {
         createEmptyRule();
      }
      // hide add button if the maximum number of rules is reached
      if (normalizationRulePanels.size() >= MAX_RULE_NUMBER) {
         // The create buttons are null when the user lacks the rights, so both are checked before
         // they are hidden.
         if (createGeneralRuleButton != null)
            createGeneralRuleButton.setVisible(false);
         if (createCustomRuleButton != null)
            createCustomRuleButton.setVisible(false);
      }
   }
}

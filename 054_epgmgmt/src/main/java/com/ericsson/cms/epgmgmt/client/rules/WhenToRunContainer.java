/*
 * Builds and checks the "when to run" scope section of a rule-group detail view. The rule is
 * either global or tied to chosen partner tasks. Each ScopePanel puts a global radio and a
 * partner-tasks radio in one radio group, next to a tree of partner tasks. The tree is fetched
 * through the dispatch service only when the partner radio's value changes. The provider and
 * receiver subclasses supply the labels, the initial state read from the rule group, and the task
 * objects built from the selection. validate and the panel getters read widgets that init creates,
 * so init has to run first.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UIProviderTask;
import com.ericsson.cms.epgmgmt.client.model.UIPublisherTask;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.CheckBoxList;
import com.ericsson.cms.epgmgmt.client.widget.PartnerTaskTreeList;
import com.ericsson.cms.epgmgmt.client.widget.basic.RadioButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.GetTasksForPartnerTypeAction;
import com.ericsson.cms.epgmgmt.shared.TasksResult;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses fill in populateValue and keep the scope panel that validate checks.
 */
public abstract class WhenToRunContainer extends RulesContentContainer {

    public static final String RADIO_WHEN_TO_RUN = "whenToRun";

    /**
     * Combined with each panel's name() suffix, for example "ruleScope.provider", so provider and
     * receiver panels form separate radio groups and choosing one does not clear the other.
     */
    public static final String RADIO_SCOPE = "ruleScope";

    /**
     * validate dereferences this without a null check, so it has to be assigned before validation
     * runs.
     */
    protected ScopePanel scopePanel;

    public WhenToRunContainer(AbstractRulesDetailView parent, boolean isNormalization) {
        super(parent, isNormalization);
    }

    public abstract void populateValue();

    @Override
    protected boolean validate() {
        // Clearing first means a scope that now passes does not keep the error highlight from an
        // earlier failed check.
        scopePanel.clearErrorState();

        // Fails only when the global radio is off and no task is ticked; before the tree exists
        // getSelectedTasks yields an empty list, which counts as nothing selected.
        if (!scopePanel.isGlobal() && CollectionUtils.isEmpty(scopePanel.getSelectedTasks())) {
            parent.setErrorMessage(MESSAGES.ruleGroupScopeRequired());
            scopePanel.setErrorState();
            return false;
        }

        return true;
    }

    /**
     * Owns the radio pair and the task tree for one partner type; isProvider decides which partner
     * type is requested from the server.
     */
    abstract class ScopePanel extends VerticalContainer {
        protected final BusyIndicator busyIndicator  = new BusyIndicator();
        protected final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

        protected UiRuleGroup rule;
        protected RadioButtonWidget globalRadio;
        protected RadioButtonWidget partnersRadio;
        protected CheckBoxList<Long> partnerList;
        protected PartnerTaskTreeList partnerTaskTreeList;

        /**
         * Set only after a successful, non-empty load; it stops later selections from fetching
         * again and lets canPopulate accept a non-global scope.
         */
        private boolean isPartnerTasksLoaded;
        protected boolean isProvider;

        public ScopePanel(UiRuleGroup rule, boolean isProvider) {
            this.rule = rule;
            this.isPartnerTasksLoaded = false;
            this.isProvider = isProvider;
        }

        protected abstract UITask createUITask(long partnerId, long taskId);

        public abstract List<? extends UITask> createUITasks();

        protected abstract RadioButtonWidget createPartnersRadioButton();

        protected abstract String getTipForTipWidget();

        protected abstract String name();

        protected abstract void initRadioButtonState();

        protected abstract void initPartnerListClickHandlers();

        protected abstract String getTipInfoForPartnerList();

        protected abstract boolean hasSelectedTask(Long id);

        protected abstract boolean needConfirm();

        public void init() {
            // The element id is fixed, so two panels initialised on one page share it.
            getElement().setId("whenToRunScope");
            setStyleName("epg-caption-panel");
            getElement().getStyle().setMarginLeft(50, Style.Unit.PX);

            // Global Selections
            globalRadio = new RadioButtonWidget(RADIO_SCOPE + name(), CONSTANTS.global());
            globalRadio.setHelpInfo(getTipForTipWidget());
            // The global handler may call needConfirm, which in the provider panel reads the tree
            // list, so it must not fire before the tree is created below.
            initGlobalRadioButonHandlers();
            add(globalRadio);

            // Partner Tasks
            partnersRadio = createPartnersRadioButton();

            // Event Handler
            partnersRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    showPartnersList();
                }
            });
            partnersRadio.setHelpInfo(getTipInfoForPartnerList());

            // The partner radio's handler loads or reveals the tree, so the tree sits beside that
            // radio in one row.
            HorizontalContainer container = new HorizontalContainer();
            container.add(partnersRadio);
            partnerTaskTreeList = createPartnerTasksPanel();
            container.add(partnerTaskTreeList);
            // The tree stays hidden until the partner radio is chosen.
            hidePartnersList();
            add(container);

            // initRadioButtonState calls setValue with events fired, which runs the handlers
            // above, so it must come after both radios and the tree exist. Partners are set before
            // global, so a rule that has both ends with global checked.
            initRadioButtonState();
            // A separate request whose only effect is to hide the tree and disable the partner
            // radio when this partner type has no tasks at all.
            disablePartnerRadioIfNoTask(); 
        }

        public void setErrorState() {
            partnerTaskTreeList.setErrorState();
        }

        public void clearErrorState() {
            partnerTaskTreeList.clearErrorState();
        }

        private void disablePartnerRadioIfNoTask() {
            PartnerType partnerType = isProvider ? PartnerType.Provider : PartnerType.Receiver;
            dispatchService.execute(new GetTasksForPartnerTypeAction(partnerType), new AsyncCallback<TasksResult>() {
                @Override
                public void onFailure(Throwable caught) {
                    getParentDetailView().setErrorMessage(CONSTANTS.loadingError() + " | " 
                                                + CONSTANTS.reason() + ": " + ( caught != null ? caught.getLocalizedMessage() : ""));
                }

                @Override
                public void onSuccess(TasksResult result) {
                    List <UITask> tasks = result.getTasks();
                    // A non-empty result changes nothing here; loading and showing tasks is left
                    // to showPartnersList.
                    if (tasks.size() == 0) {
                        partnerTaskTreeList.setVisible(false);
                        partnersRadio.setEnabled(false);
                        return;
                    }
                }
            });
        }

        private void showPartnersList() {
            // After one good load the tree is only shown again and no new request is sent.
            if (isPartnerTasksLoaded) {
                partnerTaskTreeList.setVisible(true);
                partnersRadio.setEnabled(true);
                return;
            }
            // Both GetTasksCallback paths hide this indicator again, so it cannot stay on screen
            // after the reply.
            busyIndicator.center();
            PartnerType partnerType = isProvider ? PartnerType.Provider : PartnerType.Receiver;
            dispatchService.execute(new GetTasksForPartnerTypeAction(partnerType), new GetTasksCallback(busyIndicator));
        }

        protected PartnerTaskTreeList createPartnerTasksPanel() {
            return new PartnerTaskTreeList();
        }

        protected void hidePartnersList() {
            partnerTaskTreeList.setVisible(false);
        }

        public boolean isGlobal() {
            // Needs init to have run; globalRadio is null before that.
            return globalRadio.getValue();
        }

        public List<Long> getSelectedTasks() {
            // The null guard covers calls made before init has built the tree.
            if (partnerTaskTreeList == null) {
                return new ArrayList<>();
            }

            return partnerTaskTreeList.getSelectedValue();
        }

        /**
         * createUITasks pairs this list with getSelectedTasks by position, so entry i here is
         * taken as the partner of task i there.
         */
        public List<Long> getPartnerIdsForSelectedTasks() {
            if (partnerTaskTreeList == null) {
                return new ArrayList<>();
            }

            return partnerTaskTreeList.getPartnerIdsForSelectedTasks();
        }

        /**
         * Handles the reply to the lazy load started in showPartnersList and fills the tree.
         */
        class GetTasksCallback implements AsyncCallback<TasksResult> {
            private BusyIndicator busyIndicator;

            public GetTasksCallback(BusyIndicator busyIndicator) {
                this.busyIndicator = busyIndicator;
            }

            @Override
            public void onFailure(Throwable caught) {
                busyIndicator.hide();
                getParentDetailView().setErrorMessage(CONSTANTS.loadingError() + " | " 
                                + CONSTANTS.reason() + ": " + (caught != null ? caught.getLocalizedMessage() : ""));
            }

            @Override
            public void onSuccess(TasksResult result) {
                busyIndicator.hide();
                List <UITask> tasks = result.getTasks();
                // An empty reply leaves isPartnerTasksLoaded false, so the next partner selection
                // asks the server again.
                if (tasks.size() == 0) {
                    partnerTaskTreeList.setVisible(false);
                    partnersRadio.setEnabled(false);
                    return;
                }

                isPartnerTasksLoaded = true;
                partnerTaskTreeList.setVisible(true);
                partnersRadio.setEnabled(true);

                // The tasks are sorted by partner name, then by task name. For example (B,x),
                // (A,z), (A,y) becomes (A,y), (A,z), (B,x). Collections.sort reorders the result's
                // own list.
                sortParnterTasksList(tasks);
                // Clearing before adding keeps a repeated load from duplicating entries.
                partnerTaskTreeList.clear();
                for (UITask task : tasks) {
                    partnerTaskTreeList.addItem(task.getPartnerId(),
                                                task.getPartnerName(),
                                                task.getId(),
                                                task.getName());

                    // The second argument is true for tasks the edited rule already holds, which
                    // is how saved selections reappear.
                    partnerTaskTreeList.enableTaskTreeItem(task.getId(),
                                                hasSelectedTask(task.getId()));
                }

                // Partners that hold checked tasks are expanded, so saved choices are visible
                // without clicking.
                partnerTaskTreeList.expandPartnerWithCheckedTasks();
                // The change handler is installed only after the items exist; the provider panel
                // uses it to confirm growing from one selected task to two.
                initPartnerListClickHandlers();
            }

            private void sortParnterTasksList(List<UITask> tasks) {
                Collections.sort(tasks, new Comparator<UITask>() {
                        @Override
                        public int compare(UITask task1, UITask task2) {
                            int partnerDelta = task1.getPartnerName().compareTo(task2.getPartnerName());
                            if (partnerDelta != 0) {
                                return partnerDelta;
                            }

                            return task1.getName().compareTo(task2.getName());
                        }
                });
            }
        }

        /**
         * Treats the panel as ready when the scope is global, or when the tree has really been
         * loaded so its selection reflects the rule.
         */
        public boolean canPopulate() {
            return isGlobal() || isPartnerTasksLoaded;
        }

        private void initGlobalRadioButonHandlers() {
            globalRadio.addValueChangeHandler(new ValueChangeHandler<Boolean>(){
                @Override
                public void onValueChange(ValueChangeEvent<Boolean> event) {
                    // When no confirmation is needed, choosing global just hides the tree; the
                    // task ticks stay as they were.
                    if (!needConfirm()) {
                        hidePartnersList();
                        return;
                    }

                    //confirm if the provider has customized field
                    String msg = CONSTANTS.ruleConfirmNoCustomizedField();
                    // On OK the tree is hidden and an info message is shown; the global radio
                    // stays selected.
                    CallbackAction okAction = new CallbackAction() {
                        @Override
                        public void doAction() {
                            hidePartnersList();
                            getParentDetailView().setInfoMessage(CONSTANTS.ruleNoCustomizedField());
                        }
                    };

                    // Cancel reselects the partner radio, which in one radio group undoes the
                    // switch to global.
                    CallbackAction cancelAction = new CallbackAction() {
                        @Override
                        public void doAction() {
                            partnersRadio.setValue(true);
                        }
                    };

                    PopupBuilder.confirm(msg, okAction, cancelAction);
                }
            });
        }
    }

    /**
     * Serves both normalization and validation rule groups; isNormalization() picks which subtype
     * the rule is cast to.
     */
    class ProviderScopePanel extends ScopePanel {

        public ProviderScopePanel(UiRuleGroup rule) {
            super(rule, true);
        }

        @Override
        protected RadioButtonWidget createPartnersRadioButton() {
            return new RadioButtonWidget(RADIO_SCOPE + name(), CONSTANTS.selectProviderTasks());
        }

        @Override
        protected String getTipForTipWidget() {
            return CONSTANTS.ruleProviderGlobalTips();
        }

        @Override
        protected String name() {
            return ".provider";
        }

        @Override
        protected void initRadioButtonState() {
            // The cast must match the container's normalization flag, or a ClassCastException
            // follows.
            if (isNormalization()) {
                UiNormalizationGroup g = (UiNormalizationGroup) rule;
                if (!CollectionUtils.isEmpty(g.getProviderTasks())) {
                    partnersRadio.setValue(true, true);
                }

                if (g.isGlobalForProviders()) {
                    globalRadio.setValue(true, true);
                }
            } else {
                UiValidationGroup g = (UiValidationGroup) rule;
                if (!CollectionUtils.isEmpty(g.getProviderTasks())) {
                    partnersRadio.setValue(true, true);
                }

                if (g.isGlobal()) {
                    globalRadio.setValue(true, true);
                }
            }
        }

        @Override
        protected UIProviderTask createUITask(long partnerId, long taskId) {
            UIProviderTask uiTask = new UIProviderTask();
            uiTask.setId(taskId);
            uiTask.setPartnerId(partnerId);

            return uiTask;
        }

        @Override
        public List<UIProviderTask> createUITasks() {
            List<Long> taskIds = getSelectedTasks();
            List<Long> partnerIds = getPartnerIdsForSelectedTasks();

            List<UIProviderTask> tasks = new ArrayList<>();
            // Pairs the lists by index. For example tasks [10, 11] with partners [1, 2] give
            // (partner 1, task 10) and (partner 2, task 11). The loop runs to partnerIds' size, so
            // both lists are expected to be the same length.
            for (int i = 0; i < partnerIds.size(); ++i) {
                tasks.add( createUITask(partnerIds.get(i), taskIds.get(i)) );
            }

            return tasks;
        }

        @Override
        protected  void initPartnerListClickHandlers() {
            // Only the step from exactly one selected task to two asks for confirmation. The
            // handler returns false when the user declines and true in every other case.
            partnerTaskTreeList.setChangeHandler(new PartnerTaskTreeList.PartherCountChangedHandler() {
                @Override
                public boolean statusChange(int oldSelectedCnt, int newSelectedCnt) {
                    if (oldSelectedCnt == 1 && newSelectedCnt == 2) {
                        // The browser's blocking confirm is used here, while the global-radio path
                        // uses PopupBuilder with callbacks.
                        boolean ok = Window.confirm(CONSTANTS.ruleConfirmNoCustomizedField());
                        if (ok) {
                            getParentDetailView().setInfoMessage(CONSTANTS.ruleNoCustomizedField());
                            return true;
                        }

                        return false;
                    }

                    return true;
                }
            });
        }

        @Override
        protected String getTipInfoForPartnerList() {
            return CONSTANTS.ruleNoCustomizedField();
        }

        @Override
        protected boolean needConfirm() {
            // if the provider has customized field -> confirm
            return partnerTaskTreeList.getSelectedValue().size() == 1;
        }

        @Override
        protected boolean hasSelectedTask(Long id) {
            // Used by the tree loader to mark tasks the rule already has as provider tasks.
            return rule.hasProviderTask(id);
        }
    }

    /**
     * Only normalization groups have receiver scope; this panel works with publisher tasks, never
     * asks for confirmation and adds no tree change handler.
     */
    class ReceiverScopePanel extends ScopePanel {

        public ReceiverScopePanel(UiNormalizationGroup rule) {
            super(rule, false);
        }

        @Override
        protected RadioButtonWidget createPartnersRadioButton() {
            return new RadioButtonWidget(RADIO_SCOPE + name(), CONSTANTS.selectReceiverTasks());
        }

        @Override
        protected String getTipForTipWidget() {
            return CONSTANTS.ruleReceiverGlobalTips();
        }

        @Override
        protected String name() {
            return ".receiver";
        }

        @Override
        protected UIPublisherTask createUITask(long partnerId, long taskId) {
            UIPublisherTask uiTask = new UIPublisherTask();
            uiTask.setId(taskId);
            uiTask.setPartnerId(partnerId);

            return uiTask;
        }

        @Override
        public List<UIPublisherTask> createUITasks() {
            List<Long> taskIds = getSelectedTasks();
            List<Long> partnerIds = getPartnerIdsForSelectedTasks();

            List<UIPublisherTask> tasks = new ArrayList<>();
            for (int i = 0; i < partnerIds.size(); ++i) {
                tasks.add( createUITask(partnerIds.get(i), taskIds.get(i)) );
            }

            return tasks;
        }

        @Override
        protected void initRadioButtonState() {
            // The constructor accepts only UiNormalizationGroup, so this cast holds for any rule
            // passed in through it.
            UiNormalizationGroup g = (UiNormalizationGroup) rule;

            // Partners are set before global, as in the provider panel, so a group that is global
            // for publishers ends with global checked.
            if (!CollectionUtils.isEmpty(g.getPublisherTasks())) {
                partnersRadio.setValue(true, true);
            }

            if (g.isGlobalForPublishers()) {
                globalRadio.setValue(true, true);
            }
        }

        @Override
        protected  void initPartnerListClickHandlers() {}

        @Override
        protected String getTipInfoForPartnerList() {
            // An empty string is passed as the partner radio's help info, since receivers have no
            // matching tip.
            return "";
        }

        @Override
        protected boolean needConfirm() {
            return false;
        }

        @Override
        protected boolean hasSelectedTask(Long id) {
            // The cast relies on the constructor type, so task lookup always goes through the
            // normalization group's publisher tasks.
            return ((UiNormalizationGroup) rule).hasPublisherTask(id);
        }
    }

}

/*
 * Supplies the columns and rows of a table that lists one partner's tasks, and carries out the
 * table's task actions: open, clone, start, enable, disable and delete. The constructor builds the
 * column list once. Each column's getView renders one cell from a UIOrderedTask, and the name and
 * enable cells attach click and value-change handlers that call back into this provider. Server
 * calls go through the shared rpc dispatcher. Successful state changes end in refreshParent, which
 * asks the owning panel to reload, so the current partner's tasks are fetched and sorted again.
 * Subclasses supply only the dialog used to view, edit or clone a task.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.ToastWindow;
import com.ericsson.cms.epgmgmt.client.widget.AlignableCheckBoxView;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.CustomizableHorizontalView;
import com.ericsson.cms.epgmgmt.client.widget.basic.BusyIndicatorHandler;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.ActivateTaskAction;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.CheckExportTaskEnableAction;
import com.ericsson.cms.epgmgmt.shared.DeleteTaskAction;
import com.ericsson.cms.epgmgmt.shared.GetEnabledSubscribedTasksAction;
import com.ericsson.cms.epgmgmt.shared.GetEnabledSubscribedTasksResult;
import com.ericsson.cms.epgmgmt.shared.GetPartnerByUuidAction;
import com.ericsson.cms.epgmgmt.shared.GetTaskAction;
import com.ericsson.cms.epgmgmt.shared.GetTasksAction;
import com.ericsson.cms.epgmgmt.shared.IsPluginActiveAction;
import com.ericsson.cms.epgmgmt.shared.PartnerResult;
import com.ericsson.cms.epgmgmt.shared.StartTaskAction;
import com.ericsson.cms.epgmgmt.shared.TaskResult;
import com.ericsson.cms.epgmgmt.shared.TasksResult;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Rows are keyed by Long task ids. The column list is the same for every subclass, except that the
 * trigger column can be replaced through createTriggerColumn.
 */
public abstract class AbstractTaskDataProvider implements DataProvider<Long, UIOrderedTask> {

    private static final String TASK_NAME = "taskName";
    /**
     * This is the column name of the trigger column, while its cells read the task property named
     * by TRIGGER_TYPE, so the two keys differ.
     */
    private static final String PROPERTY_TRIGGER_TYPE = "trigger.type";
    protected static final String TRIGGER_TYPE = "triggerType";
    private static final String STATUS = "Status";
    private static final String PROPERTY_RUNNING_NODE = "runningNode";
    private static final String PROPERTY_ACTIVATED = "activated";
    private static final String PROPERTY_ACTION = "action";
    private static final String LAST_EXECUTION = "lastExecution";
    private static final String ORDER = "order";
    /**
     * This is the partner whose tasks are listed. It is read when a cell or request runs, so after
     * setPartner the next getRecords and the newly rendered enable cells use the new partner
     * without rebuilding the columns.
     */
    protected UIPartner partner;
    protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    protected final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    /**
     * Every server request in this class goes through this dispatcher, using either execute or
     * executeImmediate.
     */
    protected IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

    /**
     * The list is filled once in the constructor, and getColumns hands out this same instance.
     */
    private final List<Column<?, UIOrderedTask>> columns;

    /**
     * Set through setMessageArea. The disable and delete flows pass it to DefaultAsyncCallback,
     * and a successful delete writes its info message here. It is separate from the panel's own
     * message area, which is reset before a dialog opens.
     */
    protected MessageArea messageArea;
    
    /**
     * This is the owning panel. It supplies the message area that is reset before dialogs, keeps
     * the open task dialog and reloads the table through refresh.
     */
    final AbstractTaskListViewPanel parent;
    
    protected final static String PROVIDER = "provider";
    protected final static String INGEST_TASK = "ingestTask";

    /**
     * Columns are added in display order: name, order, format, trigger, status, node, last
     * execution, enabled and actions. createTriggerColumn is protected and is called here, so a
     * subclass override runs before that subclass's own field initializers have run.
     */
    public AbstractTaskDataProvider(UIPartner partner, AbstractTaskListViewPanel parent) {
        this.parent = parent;
        this.partner = partner;

        columns = new ArrayList<Column<?, UIOrderedTask>>();

        columns.add(createLinkColumn(TASK_NAME, constants.providerTaskNameLabel()));
        
        columns.add(createOrderColumn(ORDER, constants.providerTaskOrderLabel()));
        
        columns.add(createFormatColumn());

        columns.add(createTriggerColumn(PROPERTY_TRIGGER_TYPE, constants.providerTaskTriggerTypeLable(), TRIGGER_TYPE));
        columns.add(createStatusColumn());
        columns.add(createNodeColumn());
        columns.add(createLabelColumn(LAST_EXECUTION, constants.providerTaskLastExecutionLable(), LAST_EXECUTION));
        columns.add(createEnableColumn());
        columns.add(createActionColumn());
    }
    
    /**
     * The cell shows the format name, preceded by a warning icon when the task's plugin is
     * disabled.
     */
    private Column<?, UIOrderedTask> createFormatColumn() {
    	ColumnBase<String, UIOrderedTask> c=new ColumnBase<String, UIOrderedTask>("formatName", constants.taskFormatNameLabel()) {

            @Override
            public View<String> getView(UIOrderedTask task) {
            	CustomizableHorizontalView v=new CustomizableHorizontalView();
            	
            	// Each row is expected to carry a Boolean under this key, because the value is
            	// unboxed directly in the test below.
            	Boolean pluginEnabled=(Boolean) task.getProperty("pluginEnabled");
        		if(!pluginEnabled) {
        			// The tooltip text is built from the task's format name.
        			String tip=messages.updateNeededCauseFormatIsDisabled(task.getFormatName());
        	        Widget img = ButtonFactory.createWarningSmallImageButton(tip, null);
        			v.getContainer().add(img);
        		}
        		
        		// The label reads the "formatName" property rather than getFormatName(), and a
        		// missing value shows as an empty cell.
        		Object value = task.getProperty("formatName");
        		LabelWidget l = new LabelWidget((value == null ? "" : value.toString()));
                v.getContainer().add(l);

                return v;
            }

        };

        c.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return c;
    }

    /**
     * The named property must hold a TriggerType. Its localize key is looked up through
     * constants.getString, so the cell shows translated text rather than the enum name.
     */
    protected ColumnBase<String, UIOrderedTask> createTriggerTypeLabelColumn(String name, String label, final String propertyName) {

        ColumnBase<String, UIOrderedTask> c = new ColumnBase<String, UIOrderedTask>(name, label) {

            @Override
            public View<String> getView(UIOrderedTask task) {
                
                Object value = task.getProperty(propertyName);
                TriggerType triggerType = (TriggerType) value;
                String triggerTypeLabel = constants.getString(triggerType.getLocalizeKey());
                return new LabelStringView(triggerTypeLabel);
            }

        };

        c.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return c;
    }

    /**
     * Builds a generic text column over one task property, where null shows as empty. Only the
     * last-execution property is treated differently: its string value is reformatted through
     * StandardDateFormatter before display.
     */
    protected ColumnBase<String, UIOrderedTask> createLabelColumn(String name, String label, final String propertyName) {

        ColumnBase<String, UIOrderedTask> c = new ColumnBase<String, UIOrderedTask>(name, label) {

            @Override
            public View<String> getView(UIOrderedTask task) {
                Object value = task.getProperty(propertyName);
                if(LAST_EXECUTION.equals(propertyName)) {
                    return new LabelStringView(value == null ? "" : StandardDateFormatter.getDisplayDateTimeString(value.toString()));
                }
                return new LabelStringView((value == null ? "" : value.toString()));
            }

        };

        c.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return c;
    }

    /**
     * This is an override hook for subclasses. By default it builds a localized trigger-type label
     * column.
     */
    protected ColumnBase<String, UIOrderedTask> createTriggerColumn(String name, String label, final String propertyName) {
        return createTriggerTypeLabelColumn(name, label, propertyName);
    }

    /**
     * Builds the task-name cell, which is indented by nesting level, marked when disabled and
     * clickable to open the task.
     */
    private ColumnBase<String, UIOrderedTask> createLinkColumn(String name, String label) {
        ColumnBase<String, UIOrderedTask> col = new ColumnBase<String, UIOrderedTask>(name, label) {

            @Override
            public View<String> getView(UIOrderedTask task) {
                CustomizableHorizontalView v=new CustomizableHorizontalView();
                
                // Indentation example: level 3 runs the loop for i=1 and i=2, adding two blank
                // images, then adds the layer indicator. Level 1 adds no spacer and no indicator.
                if(task.getLevel() > 1) {
                    for(int i = 1; i < task.getLevel(); i++) {
                        v.getContainer().add(new Image("cms_epgmgmt_ui/images/blank.png"));
                    }
                
                    Image icon = new Image("cms_epgmgmt_ui/images/layer-indicator.png");
                    icon.getElement().addClassName("epg-task-layer-indicator");
                    v.getContainer().add(icon);
                }

                // A prohibit icon sits before the name of each disabled task.
                if(!task.isEnabled()){
                    v.getContainer().add(new ImageWidget("cms_epgmgmt_ui/images/prohibit.png"));
                }
                
                Anchor l = new Anchor(true);
                l.setText(task.getName());
                l.addStyleName("epg-link-in-table");
                v.getContainer().add(l);
                
                // Each cell gets its own handler, and that handler captures this row's task.
                l.addClickHandler(addLinkTokTaskHandler(task));
                
                return v;
            }
        };

        col.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return col;
    }

    /**
     * The click fetches the task again by id instead of using the row's copy, so the dialog opens
     * on the server's current state. If the task no longer exists, only an alert is shown.
     * Otherwise the panel's message area is cleared, the dialog is registered with the panel so
     * the panel keeps it, and the dialog is centered.
     */
    private ClickHandler addLinkTokTaskHandler(final UIOrderedTask task) {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                rpc.executeImmediate(new GetTaskAction(task.getId()), new UIHandler<TaskResult>() {
                    
                    @Override
                    public void onSuccess(TaskResult result) {
                        UITask currentTask = result.getTask();
                        if(currentTask == null) {
                            PopupBuilder.alert(messages.taskNotFoundById(task.getId()));
                            return;
                        }
                        parent.getMessageArea().reset();
                        AbstractTaskDialog taskDialog = getTaskDialog(currentTask, partner,parent);
                        parent.setTaskDialog(taskDialog);
                        taskDialog.center();

                    }
                });

                
            }

        };
    }
    
    /**
     * A task at order 1 with no child tasks gets an empty cell. Any other order, or order 1 with
     * children, shows the number centered. For example, order 1 with two children shows "1".
     */
    private Column<?, UIOrderedTask> createOrderColumn(String name, String label) {
        ColumnBase<String, UIOrderedTask> col=new ColumnBase<String, UIOrderedTask>(name, label) {

            @Override
            public View<String> getView(UIOrderedTask task) {
            	if(task.getOrder()==1 && task.getChildTasks().isEmpty()) {
            		return new LabelStringView("");	
            	}
            	
            	LabelStringView v=new LabelStringView(String.valueOf(task.getOrder()));
            	((com.google.gwt.user.client.ui.Label) v.getWidget()).setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
                return v;
            }
        };

        col.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return col;
    }

    /**
     * Status rendering is delegated to TaskStatusColumn.
     */
    private ColumnBase<String, UIOrderedTask> createStatusColumn() {

        ColumnBase<String, UIOrderedTask> textColumn = new TaskStatusColumn(STATUS, constants.providerTaskStatusLable(), true);
        textColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return textColumn;
    }

    /**
     * The node address comes from the row's job status. A null address shows as empty, and the job
     * status itself is dereferenced without a check.
     */
    private ColumnBase<String, UIOrderedTask> createNodeColumn() {        
        ColumnBase<String, UIOrderedTask> column = new ColumnBase<String, UIOrderedTask>(PROPERTY_RUNNING_NODE, constants.providerTaskNodeLabel()) {
            @Override
            public View<String> getView(UIOrderedTask task) {
                return new LabelStringView((task.getJobStatus().getNodeAddress() == null ? "" : task.getJobStatus().getNodeAddress()));
            }
        };

        column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return column;
    }

    /**
     * TaskActionColumn receives this provider itself rather than individual callbacks.
     */
    private Column<?, UIOrderedTask> createActionColumn() {
        ColumnBase<String, UIOrderedTask> actionColumn = new TaskActionColumn(this, PROPERTY_ACTION, constants.actionLabel());
        actionColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return actionColumn;
    }

    /**
     * The checkbox mirrors task.isEnabled(). For an inactive partner the box is disabled and gets
     * no handler at all. Otherwise the handler is attached and the box is editable only when the
     * user holds the EPGManager_ModifyTask permission.
     */
    private ColumnBase<Boolean, UIOrderedTask> createEnableColumn() {
        ColumnBase<Boolean, UIOrderedTask> activeColumn = new ColumnBase<Boolean, UIOrderedTask>(PROPERTY_ACTIVATED, constants.providerTaskEnableLabel()) {

            @Override
            public View<Boolean> getView(UIOrderedTask task) {
                AlignableCheckBoxView view = new AlignableCheckBoxView(task.isEnabled(), true, HasHorizontalAlignment.ALIGN_CENTER);
                if(!partner.isActive()) {
                    view.getCheckbox().setEnabled(false);
                    return view;
                }
                view.getCheckbox().addValueChangeHandler(new ActivateValueChangeHandler(task));
                view.getCheckbox().setEnabled(AuthManager.isAuthorized("EPGManager_ModifyTask"));
                return view;
            }

        };

        activeColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        return activeColumn;
    }

    /**
     * Handles a click on an enable checkbox. The box changes before any server check, so every
     * path that refuses the change puts it back: unchecked after a refused enable, checked after a
     * refused disable. Accepted changes go through enableTask, which refreshes the table from the
     * server.
     */
    private class ActivateValueChangeHandler implements ValueChangeHandler<Boolean> {

        /**
         * This is the row's task as captured when the cell was rendered. Its type, format and
         * settings drive the checks below.
         */
        private final UITask task;

        public ActivateValueChangeHandler(UITask task) {
            this.task = task;
        }

        @Override
        public void onValueChange(ValueChangeEvent<Boolean> event) {            
            boolean enable = event.getValue();
            // The source is kept so that asynchronous callbacks can put the box back.
            final CheckBoxWidget checkbox = (CheckBoxWidget) event.getSource();
            if(enable) {
                // make sure the plugin is active before enabled the task
                checkIfPluginActiveAndEnable(checkbox);
            } else {
                // there is possibility the running task has been completed before user actually Disable it.
                // Hence, validate it one more time before disable a task.
                validateTaskForDisabling(task, checkbox);
            }
        }        
        
        /**
         * Enabling is a chain of steps. Here the server is asked whether the plugin for this
         * task's type and format is active. A failure or a false answer unchecks the box and
         * alerts. A true answer moves on to the provider checks.
         */
        private void checkIfPluginActiveAndEnable(final CheckBoxWidget checkbox) {
            rpc.execute(new IsPluginActiveAction(task.getType(), task.getFormatName()), 
            		new AsyncCallback<BooleanResult>() {
                            
                        @Override
                        public void onFailure(Throwable caught) {
                            checkbox.setValue(false);
                            PopupBuilder.alert(caught.getLocalizedMessage());
                        }
                        
                        @Override
                        public void onSuccess(BooleanResult result) {
                            if(!result.isTrue()) {
                                checkbox.setValue(false);
                                PopupBuilder.alert(messages.enableTaskWhilePluginIsDisabled());
                            } else {
                                checkProviderAndEnable(checkbox);
                            }
                        }
                    });
        }
        
        /**
         * Ingest tasks are enabled at once. Export tasks need a primary provider; when none is
         * configured, the change is refused locally without any server call. When additional
         * providers are off, only the primary partner must be active. Otherwise the server checks
         * both provider uuids together.
         */
        private void checkProviderAndEnable(final CheckBoxWidget checkbox) {
            
            if(task.getType() == JobType.INGEST) {
                // check ingest task.                
                enableTask(task.getId(), true);
            } else {
                // check export task.
                
                // check Primary Provider is active or not.
                String primaryProviderUuid = getPrimaryProviderUuid();                
                if(StringUtils.isBlank(primaryProviderUuid)) {
                    // No Primary Provider is assigned
                    checkbox.setValue(false);
                    PopupBuilder.alert(messages.enableTaskWhilePrimaryProviderIsNotAvailable());
                    return;
                }
                
                // 2. check whether secondary provider is enabled or not.
                if(!getUseAddtionalProviderValue()) {
                    // check Primary Provider is active or not only
                    checkPrimaryProviderAndEnable(checkbox, primaryProviderUuid);
                } else {
                    // Use Addtional Provider enabled.
                    // Check primary and secondary provider are both active or not.
                    String additionalProviderUuid = getAddtionalProviderUuid();
                    // A failure unchecks the box before the default failure handling runs, and its
                    // return value is passed through.
                    UIHandler<BooleanResult> handler = new UIHandler<BooleanResult>("Fail to get partner by uuid") {
                        @Override
                        public void onSuccess(BooleanResult result) {
                            // A null result is treated like a refusal, and the alert is the same
                            // one used when the primary provider is unavailable.
                            if(result != null && result.isTrue()) {
                                enableTask(task.getId(), true);
                            } else {
                                checkbox.setValue(false);
                                PopupBuilder.alert(messages.enableTaskWhilePrimaryProviderIsNotAvailable());
                            }                           
                        }

                        @Override
                        public boolean handleFailure(Throwable caught) {
                            checkbox.setValue(false);
                            return super.handleFailure(caught);
                        }
                    };
                    // The additional uuid is null when the AdditionalProviderId setting is absent,
                    // and it is passed on unchanged.
                    rpc.executeImmediate(new CheckExportTaskEnableAction(primaryProviderUuid, additionalProviderUuid), handler);
                }
            }
        }
        
        /**
         * Looks up the primary provider by uuid. A missing result, a missing partner or an
         * inactive partner unchecks the box with an alert. Only an active partner leads to
         * enabling the task.
         */
        private void checkPrimaryProviderAndEnable(final CheckBoxWidget checkbox, String providerUuid) {
            UIHandler<PartnerResult> handler = new UIHandler<PartnerResult>("Fail to get partner by uuid") {
                @Override
                public void onSuccess(PartnerResult result) {
                    if(result == null || result.getPartner() == null || 
                            !result.getPartner().isActive()) {
                        checkbox.setValue(false);
                        PopupBuilder.alert(messages.enableTaskWhilePrimaryProviderIsNotAvailable());
                        return;
                    } 
                    
                    enableTask(task.getId(), true);
                }

                @Override
                public boolean handleFailure(Throwable caught) {
                    checkbox.setValue(false);
                    return super.handleFailure(caught);
                }
            };
            rpc.executeImmediate(new GetPartnerByUuidAction(providerUuid), handler);
        }
        
        /**
         * The primary provider is the first id in the "Provider-Include" list of the
         * "PublishFilters" setting. For example, ["p1", "p2"] gives "p1". The result is null when
         * the setting is absent or the list is null or empty.
         */
        private String getPrimaryProviderUuid() {
            String providerUuid = null;
            UITaskSetting taskSetting = task.getTaskSettings().get("PublishFilters");
            if (taskSetting != null) {
                List<String> providerIds = (List<String>) taskSetting.getSetting().get("Provider-Include");
                if(providerIds != null && !providerIds.isEmpty()) {
                    providerUuid = providerIds.get(0);
                }
            }
            return providerUuid;
        }
        
        /**
         * Reads the value stored under "AdditionalProviderId" inside the setting of the same name.
         * The result is null when that setting is absent.
         */
        private String getAddtionalProviderUuid() {
            String providerUuid = null;
            UITaskSetting taskSetting = task.getTaskSettings().get("AdditionalProviderId");
            if (taskSetting != null) {
                providerUuid = (String) taskSetting.getSetting().get("AdditionalProviderId");
            }
            return providerUuid;
        }
        
        /**
         * An absent setting means additional providers are off. A present setting's value is cast
         * to Boolean and unboxed.
         */
        private boolean getUseAddtionalProviderValue() {
            UITaskSetting taskSetting = task.getTaskSettings().get("UseAdditionalProvider");
            if (taskSetting == null) {
                return false;
            }
            return (Boolean) taskSetting.getSetting().get("UseAdditionalProvider");
        }

        /**
         * The task is fetched again before disabling. If it has vanished, the box is re-checked
         * silently. If it is in progress, an alert is shown and the box is re-checked. Only in the
         * remaining case does disableTask run.
         */
        private void validateTaskForDisabling(UITask task, final CheckBoxWidget checkbox) {
            rpc.execute(new GetTaskAction(task.getId()), new DefaultAsyncCallback<TaskResult>(messageArea) {

                @Override
                public void onSuccess(TaskResult result) {
                    if(result == null || result.getTask() == null) {
                        checkbox.setValue(true);
                        return;
                    }
                    
                    if(result.getTask().inProceeding()) {
                        PopupBuilder.alert(messages.disableRunningTaskConfirm());
                        checkbox.setValue(true);
                        return;
                    }
                    
                    disableTask(task, checkbox);
                }
            });
        } 
    } 

    /**
     * Used for both enabling and disabling. The table is refreshed after success and after failure
     * alike, so the checkbox is always redrawn from server state. On success, a toast names the
     * action and is shown with a duration argument of 10000.
     */
    private void enableTask(long taskId, final boolean isEnabled) {
        rpc.executeImmediate(new ActivateTaskAction(taskId, isEnabled), new UIHandler<VoidResult>() {

            @Override
            public void onSuccess(VoidResult result) {
                String toastMessage = isEnabled ? messages.taskActivated() : messages.taskDeactivated();
                ToastWindow.getInstance().prompt(toastMessage, Level.INFO, 10000);
                refreshParent();
            }

            @Override
            public boolean handleFailure(Throwable caught) {
                refreshParent();
                return super.handleFailure(caught);
            }
        });
    }

    /**
     * There is nothing to load ahead of time, so success is reported at once.
     */
    @Override
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public List<Column<?, UIOrderedTask>> getColumns() {
        return columns;
    }

    /**
     * Fetches the current partner's tasks and passes them to the table in the order returned by
     * TaskSorter. That order, together with each task's level and order, drives the indentation
     * and order cells. A failed request is left to UIHandler's default handling.
     */
    @Override
    public void getRecords(final AsyncCallback<List<UIOrderedTask>> callback) {
        rpc.executeImmediate(new GetTasksAction(partner.getId()), new UIHandler<TasksResult>() {

            @Override
            public void onSuccess(TasksResult result) {
                callback.onSuccess(TaskSorter.sortByFollowUpOrder(result.getTasks()));
            }
        });
    }

    /**
     * Shows or hides the shared busy indicator, depending on the flag.
     */
    protected void notifyBusyStatus(boolean isBusy) {
        if(isBusy) {
            BusyIndicatorHandler.show();
            return;
        }
        BusyIndicatorHandler.hide();
    }
    
    @Override
    public void getRecord(Long key, AsyncCallback<UIOrderedTask> callback) {

    }

    /**
     * The table shows a record count but no row-selection checkboxes.
     */
    @Override
    public boolean isRecordCountEnabled() {
        return true;
    }

    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }

    /**
     * Replaces the partner for later requests and renders. The columns are not rebuilt, and no
     * reload is triggered here.
     */
    public void setPartner(UIPartner partner) {
        this.partner = partner;
    }

    public UIPartner getPartner() {
        return partner;
    }

    /**
     * This must be set before the disable or delete flows run, because their callbacks and the
     * delete success message use this field.
     */
    public void setMessageArea(MessageArea messageArea) {
        this.messageArea = messageArea;
    }

    /**
     * Both opening an existing task and cloning one go through this hook, so each subclass decides
     * which dialog edits its task type.
     */
    abstract AbstractTaskDialog getTaskDialog(UITask task, UIPartner partner, AbstractTaskListViewPanel parent);

    /**
     * The clone is built entirely on the client. Nothing is saved until the dialog saves it, and
     * the panel's message area is cleared first.
     */
    void cloneTask(UITask task) {

        parent.getMessageArea().reset();

        UITask clonedTask = new UITask(task);
        // clear identities so the copy is saved as a new, disabled task
        clonedTask.getEndpoint().setId(0L);
        clonedTask.setId(0L);
        clonedTask.setUuid(null);
        clonedTask.setName("");
        // Plugin property ids are cleared as well, so that the copy does not point at the
        // original's property records.
        for (UIPluginProperty value : clonedTask.getPluginPropertyValues()) {
            value.setId(0L);
        }
        // Ingest tasks drop the FollowingIngestion setting, and any other type drops
        // FollowingExport. The remaining settings keep their values but have their ids cleared.
        clonedTask.getTaskSettings()
                .remove(clonedTask.getType() == JobType.INGEST ? "FollowingIngestion" : "FollowingExport");
        for (Map.Entry<String, UITaskSetting> e : clonedTask.getTaskSettings().entrySet()) {
            e.getValue().setId(0L);
        }
        clonedTask.setEnabled(false);

        AbstractTaskDialog taskDialog = getTaskDialog(clonedTask, partner, parent);
        parent.setTaskDialog(taskDialog);
        taskDialog.center();

    }
    
    /**
     * The task is fetched again first. If it has vanished, nothing happens. If it is in progress,
     * deletion is refused with an alert. Otherwise deleteTask asks for confirmation.
     */
    void confirmDeleteTask(final UITask task) {
        rpc.execute(new GetTaskAction(task.getId()), new DefaultAsyncCallback<TaskResult>(messageArea) {

            @Override
            public void onSuccess(TaskResult result) {
            	if(result == null || result.getTask() == null) {
                    return;
                }
                if(result.getTask().inProceeding()) {
                    PopupBuilder.alert(messages.deleteRunningTaskConfirm());
                    return;
                }
                deleteTask(task);
            }
        });
    }

    /**
     * Asks the server for enabled tasks subscribed to this one and puts their list before the
     * delete confirmation. Only OK sends DeleteTaskAction, and cancel does nothing. On success, an
     * info message is written to messageArea and the table is refreshed.
     */
    void deleteTask(final UITask task) {
        rpc.execute(new GetEnabledSubscribedTasksAction(task.getId()), new UIHandler<GetEnabledSubscribedTasksResult>() {

            @Override
            public void onSuccess(GetEnabledSubscribedTasksResult result) {
                boolean hasSubscrbiedPulbisherTasks = CollectionUtils.isNotEmpty(result.getTasks());
                String info = "";
                if(hasSubscrbiedPulbisherTasks) {
                    // With two subscribers, the text takes the form "P1:A, P2:B" inside the
                    // subscriber message, followed by a newline and the delete question.
                    info += messages.subscriberTasksMessage(constants.targetTask(), tasks2String(result.getTasks()))
                        + "\n";
                }
                info += messages.deleteTaskConfirmation(task.getName());

                PopupBuilder.confirmWithOkAction(info, addDeleteConfirmOkAction());
            }

            private CallbackAction addDeleteConfirmOkAction() {
                return new CallbackAction() {

                    @Override
                    public void doAction() {
                        rpc.execute(new DeleteTaskAction(task.getId()), new DefaultAsyncCallback<VoidResult>() {

                            @Override
                            public void onSuccess(VoidResult result) {
                                messageArea.setInfoMessage(messages.taskDeleted());
                                refreshParent();
                            } 
                        }); 
                    }
                };
            }
        });
    }

    
    /**
     * Export tasks are disabled at once without confirmation. For other types, subscribed tasks
     * are looked up and listed in a confirmation. OK disables the task, and cancel re-checks the
     * box.
     */
    private void disableTask(UITask task, final CheckBoxWidget checkbox) {
        final long taskId = task.getId();
        if(task.getType() == JobType.EXPORT) {
            enableTask(taskId, false);
            return;
        }

        UIHandler<GetEnabledSubscribedTasksResult> handler = new UIHandler<GetEnabledSubscribedTasksResult>(
                "Fail to get subscriber task info.") {
            @Override
            public void onSuccess(GetEnabledSubscribedTasksResult result) {
                boolean addSubscriberInfo = CollectionUtils.isNotEmpty(result.getTasks());
                String info = constants.taskDisabledConfirm();
                if(addSubscriberInfo) {
                    // Any subscriber list is appended on a new, tab-indented line after the
                    // confirmation text.
                    info += "\n\t" + messages.subscriberTasksMessage(constants.targetProvider(), tasks2String(result.getTasks())) + "";
                }
                CallbackAction okAction = new CallbackAction() {
                    @Override
                    public void doAction() {
                        enableTask(taskId, false);
                    }
                };
                CallbackAction cancelAction = new CallbackAction() {
                    @Override
                    public void doAction() {
                        checkbox.setValue(true);
                    }
                };
                PopupBuilder.confirm(info, okAction, cancelAction);
            }
        };
        rpc.executeImmediate(new GetEnabledSubscribedTasksAction(taskId), handler);
    }

    /**
     * Joins the tasks as "partner:name" pairs separated by ", ", then cuts the trailing two
     * characters. For example, two tasks give "P1:A, P2:B, ", which becomes "P1:A, P2:B". Both
     * callers check that the set is non-empty first, which this method relies on, because with no
     * entries the substring end would be negative.
     */
    private String tasks2String(Set<UITask> tasks) {
        StringBuilder sb = new StringBuilder();
        for(UITask task : tasks) {
            sb.append(task.getPartnerName() + ":" + task.getName() + ", ");
        }
        String str = sb.toString();
        str = str.substring(0, str.length() - 2);
        return str;
    }

    void startTask(UITask task) {
        // The start request carries the row's current job id along with the task id. On success
        // the table is refreshed so that the new status shows.
        rpc.execute(new StartTaskAction(task.getId(), task.getJobStatus().getJobId()), new DefaultAsyncCallback<VoidResult>() {
            @Override
            public void onSuccess(VoidResult result) {
                refreshParent();
            }
        });
    }

    /**
     * Every successful change in this class ends here, and the panel's refresh reloads the rows.
     */
    public void refreshParent() {
        parent.refresh();
    }

}
